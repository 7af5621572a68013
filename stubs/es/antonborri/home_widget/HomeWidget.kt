// A small working replacement of the home_widget plugin, with only what this app calls: the
// preferences that the Flutter side writes the widget data to, a provider that hands them to
// onUpdate, and a launch intent for an activity.
package es.antonborri.home_widget

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

object HomeWidgetPlugin {
    fun getData(context: Context): SharedPreferences =
        context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
}

object HomeWidgetLaunchIntent {
    fun <T : Activity> getActivity(context: Context, activityClass: Class<T>): PendingIntent =
        PendingIntent.getActivity(
            context, 0, Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}

abstract class HomeWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        onUpdate(context, appWidgetManager, appWidgetIds, HomeWidgetPlugin.getData(context))
    }

    abstract fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    )
}
