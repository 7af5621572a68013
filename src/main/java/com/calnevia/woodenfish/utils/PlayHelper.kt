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
         * Players are only ever added, never released, so the list grows with overlapping plays.
         */
        private val plays: MutableList<ExoPlayer> = mutableListOf()

        fun play(context: Context) {
            val widgetData = HomeWidgetPlugin.getData(context)
            val str = FlutterAppData.fromSharedPreferences(widgetData)
            if (str == null) return

            val appClickCount = widgetData.getInt("appClickCount", 0)
            // The count is read before incrementing, so the first click plays voicePath[0].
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
                // TODO 如果一直无法释放，可能会导致内存溢出，考虑加个池子和 超时释放
                println("新建")
                player = ExoPlayer.Builder(context).build()
                plays.add(player)
            }
            // Cycles through the voices, e.g. 3 paths and count 4 gives index 1; an empty
            // voicePath list throws here.
            val index = appClickCount % str.voicePath.size
            val url = Uri.parse(str.voicePath[index])
            val mediaItem: MediaItem = MediaItem.fromUri(url)
            player.setMediaItem(mediaItem)
            player.prepare()
            player.play()
        }
    }

}
