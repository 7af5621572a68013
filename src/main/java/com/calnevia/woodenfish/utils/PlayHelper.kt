/*
 * Plays the next sound from the stored voicePath list on each call and counts the call under
 * appClickCount. It returns without sound or count change when no data is stored. A shared list of
 * ExoPlayer instances lets overlapping taps each get a player, while finished players are reused
 * or released.
 */
package com.calnevia.woodenfish.utils

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.calnevia.woodenfish.base.FlutterAppData

import es.antonborri.home_widget.HomeWidgetPlugin

class PlayHelper {
    companion object {
        /**
         * Ended players are reused, and the other ended ones are released on the next play.
         */
        private val plays: MutableList<ExoPlayer> = mutableListOf()

        fun play(context: Context) {
            val widgetData = HomeWidgetPlugin.getData(context)
            val appData = FlutterAppData.fromSharedPreferences(widgetData)
            if (appData == null) return

            // The index uses the count read before the increment. Example: with three paths and a
            // stored count of 4, path 1 plays and 5 is saved.
            val appClickCount = widgetData.getInt("appClickCount", 0)
            widgetData.edit().putInt("appClickCount", (appClickCount + 1)).apply()

            var player: ExoPlayer? = null
            for (temp in plays) {
                // 复用已播放结束的ExoPlayer
                if (temp.playbackState == Player.STATE_ENDED) {
                    player = temp
                    break
                }
            }
            if (player == null) {
                println("新建")
                player = ExoPlayer.Builder(context).build()
                plays.add(player)
            }
            // filter builds a separate list, so removing from plays inside forEach does not
            // disturb the iteration.
            plays.filter { it !== player && it.playbackState == Player.STATE_ENDED }
                .forEach { plays.remove(it); it.release() }
            // An empty voicePath makes this modulo throw an ArithmeticException.
            val index = appClickCount % appData.voicePath.size
            val url = Uri.parse(appData.voicePath[index])
            val mediaItem: MediaItem = MediaItem.fromUri(url)
            player.setMediaItem(mediaItem)
            player.prepare()
            player.play()
        }
    }

}
