/*
 * Provides a shadow AppWidgetManager that stores each widget's full RemoteViews and merges partial
 * updates into them. Helpers around it seed the preferences JSON, place widgets, find their views
 * and wait on asynchronous work.
 */
package com.calnevia.woodenfish

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import es.antonborri.home_widget.HomeWidgetPlugin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import java.time.Duration

/** Keeps each widget's views and merges a partial update into them, as the widget service does. */
@Implements(AppWidgetManager::class)
class LauncherAppWidgetManager : ShadowAppWidgetManager() {
    /**
     * Last full views per widget id. A partial update for an id missing here throws from getValue,
     * so a full update must come first.
     */
    private val stored = HashMap<Int, RemoteViews>()

    @Implementation
    override fun updateAppWidget(appWidgetId: Int, views: RemoteViews) {
        stored[appWidgetId] = views
        super.updateAppWidget(appWidgetId, views)
    }

    @Implementation
    fun partiallyUpdateAppWidget(appWidgetIds: IntArray, views: RemoteViews) {
        // The stored views are copied and the partial actions merged into the copy. The result
        // goes through updateAppWidget, so it is stored and re-rendered.
        for (id in appWidgetIds) updateAppWidget(id, RemoteViews(stored.getValue(id)).apply { mergeRemoteViews(views) })
    }
}

val app get() = RuntimeEnvironment.getApplication()
val widgets: ShadowAppWidgetManager get() = shadowOf(AppWidgetManager.getInstance(app))

fun storeAppData(json: String) {
    // commit writes synchronously, so a provider placed right after reads the data.
    HomeWidgetPlugin.getData(app).edit().putString("home_widget_data", json).commit()
}

/**
 * For example, appData("s.png", "100") yields voicePath ["a", "b"] and a fixed localCount of 5.
 */
fun appData(skinPath: String, netCount: String, voicePath: List<String> = listOf("a", "b")) =
    """{"skinPath": "$skinPath", "netCount": "$netCount", "localCount": 5, "voicePath": [${
        voicePath.joinToString { "\"$it\"" }}]}"""

fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int = widgets.createWidget(provider, layout)

fun <T : View> viewIn(widgetId: Int, id: Int): T = widgets.getViewFor(widgetId).findViewById<T>(id)!!

fun titleOf(widgetId: Int) = viewIn<TextView>(widgetId, R.id.widget_title).text.toString()

/** Lets the main looper's clock and the worker threads run until [done], or for four seconds at most. */
fun idleUntil(done: () -> Boolean) {
    for (i in 0 until 200) {
        // Each pass advances looper time by 20 ms, then sleeps 10 ms of real time for worker
        // threads. It returns silently if done never holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(10)
    }
}
