/*
 * Starts the app under Robolectric and checks three things: App is the application; MainActivity
 * opens both from the launcher intent and from a widget's container; and each widget kind shows
 * the stored count and skin, and broadcasts PLAY when its icon is tapped.
 */
package com.calnevia.woodenfish

import android.appwidget.AppWidgetProvider
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Starts the app as Robolectric hosts it: App, MainActivity and both widgets. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsAsTheApplication() {
        // App.application must be the very instance Robolectric built from the manifest, not a
        // second one.
        assertSame(app, App.application)
        assertEquals(App::class.java, app.javaClass)
    }

    @Test
    fun mainActivityOpensAsLauncherAndFromTheWidgetContainer() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val id = place(WoodenFishHomeWidgetProvider::class.java, R.layout.home_widget_layout)
        // The container's PendingIntent is recorded rather than run, so nextStartedActivity pops
        // it and the intent is replayed into a real activity below.
        viewIn<View>(id, R.id.widget_container).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun squareWidgetShowsCountSkinAndSendsPlay() =
        widgetShowsCountSkinAndSendsPlay(WoodenFishHomeWidgetProvider::class.java, R.layout.home_widget_layout)

    @Test
    fun rowWidgetShowsCountSkinAndSendsPlay() =
        widgetShowsCountSkinAndSendsPlay(WoodenFishHomeRowWidgetProvider::class.java, R.layout.home_widget_row_layout)

    private fun widgetShowsCountSkinAndSendsPlay(
        provider: Class<out AppWidgetProvider>, layout: Int
    ) {
        // A 7 by 5 image lets the width check below tell the decoded skin apart from any default
        // icon.
        val skin = File(app.filesDir, "skin.png")
        ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", skin)
        storeAppData(appData(skin.path, "100"))

        val id = place(provider, layout)
        // The title joins netCount 100 and localCount 5 from the stored JSON.
        assertEquals("已敲击\n100 + 5", titleOf(id))
        fun icon() = viewIn<ImageView>(id, R.id.widget_icon)
        // The skin bitmap is set later than the first layout, so the view is looked up afresh on
        // each poll.
        idleUntil { icon().drawable is BitmapDrawable }
        assertEquals(7, (icon().drawable as BitmapDrawable).bitmap.width)

        icon().performClick()
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals("PLAY", sent.action)
        // Both widget kinds address PLAY to the square provider class.
        assertEquals(WoodenFishHomeWidgetProvider::class.java.name, sent.component!!.className)
    }
}
