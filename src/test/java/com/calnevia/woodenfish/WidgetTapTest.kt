/*
 * Drives real widget taps through PlayHelper and checks the click count, which voice plays and the
 * titles both widgets show afterwards. The player list is read by reflection from PlayHelper's
 * static plays field. tap waits until the last player reports ENDED, so every assertion sees a
 * finished playback. The shadow manager keeps full views, so a partial update after a tap lands on
 * top of them.
 */
package com.calnevia.woodenfish

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.calnevia.woodenfish.utils.PlayHelper
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import es.antonborri.home_widget.HomeWidgetPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A tap on the widget icon, and the count rules that the widgets show. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LauncherAppWidgetManager::class])
class WidgetTapTest {

    @Suppress("UNCHECKED_CAST")
    private val players = PlayHelper::class.java.getDeclaredField("plays")
        .apply { isAccessible = true }.get(null) as List<ExoPlayer>

    /** A short mono 16-bit PCM WAV file of silence. */
    private fun wav(name: String): String {
        // 800 samples at 8000 Hz give a 0.1 second clip, so the player reaches ENDED quickly. The
        // header is the 44-byte RIFF, fmt and data layout, and the byte rate of 16000 is 8000 Hz
        // times 2 bytes per sample.
        val samples = 800
        val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        return File(app.filesDir, name).apply { writeBytes(data.array()) }.path
    }

    private fun tap(widgetId: Int) {
        viewIn<View>(widgetId, R.id.widget_icon).performClick()
        idleUntil { players.isNotEmpty() && players.last().playbackState == Player.STATE_ENDED }
    }

    private fun playing(): Uri? = players.last().currentMediaItem!!.localConfiguration!!.uri

    @Test
    fun tapCountsPlaysTheNextVoiceAndUpdatesBothWidgets() {
        val voices = listOf(wav("one.wav"), wav("two.wav"))
        storeAppData(appData("none.png", "100", voices))
        val square = place(WoodenFishHomeWidgetProvider::class.java, R.layout.home_widget_layout)
        val row = place(WoodenFishHomeRowWidgetProvider::class.java, R.layout.home_widget_row_layout)

        tap(square)
        assertEquals(1, players.size)
        assertEquals(Uri.parse(voices[0]), playing())
        // One tap stores appClickCount 1 in the widget preferences.
        assertEquals(1, HomeWidgetPlugin.getData(app).getInt("appClickCount", 0))
        assertEquals(Player.STATE_ENDED, players.last().playbackState)

        // The launcher rebuilds the row widget from the views it keeps; its clicks must survive.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(row)
        tap(row)
        // The list still holds one player, so the second tap must not add another.
        assertEquals(1, players.size)
        // The second tap is expected to take the next voice, and both titles to show localCount 5
        // plus the two taps.
        assertEquals(Uri.parse(voices[1]), playing())
        assertEquals("已敲击\n100 + 7", titleOf(square))
        assertEquals("已敲击\n100 + 7", titleOf(row))
    }

    @Test
    fun emptyNetCountShowsThePlainSum() {
        storeAppData(appData("none.png", ""))
        // An empty netCount drops the "100 + " part, leaving only the sum 5.
        assertEquals("已敲击\n5", titleOf(place(WoodenFishHomeWidgetProvider::class.java, R.layout.home_widget_layout)))
    }

    @Test
    fun withoutAppDataOnlyTheContainerWorks() {
        val id = place(WoodenFishHomeRowWidgetProvider::class.java, R.layout.home_widget_row_layout)
        assertEquals("已敲击\n", titleOf(id))
        val icon = viewIn<ImageView>(id, R.id.widget_icon)
        // With no stored data the icon has no click handler, so performClick returns false and no
        // skin bitmap is drawn.
        assertFalse(icon.performClick())
        assertFalse(icon.drawable is BitmapDrawable)

        viewIn<View>(id, R.id.widget_container).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Playing without stored data must not create appClickCount at all.
        PlayHelper.play(app)
        assertNull(HomeWidgetPlugin.getData(app).all["appClickCount"])
    }
}
