/*
 * Renders the standard-layout home widget the same way as the row variant. Base setUpWidget builds
 * the views, the title gets the fixed label above the formatted count, and updateAppWidget
 * publishes the views per instance.
 */
package com.calnevia.woodenfish

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences

import com.calnevia.woodenfish.base.BaseHomeWidgetProvider

class WoodenFishHomeWidgetProvider :
    BaseHomeWidgetProvider(R.layout.home_widget_layout) {

    override fun updateClickCountText(str: String): String {
        return "已敲击\n$str"
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        for (widgetId in appWidgetIds) {
            // Receives every id, so the Glide target created here refreshes the icon on all
            // instances on each loop pass.
            val views = setUpWidget(context, appWidgetIds, widgetData)

            // 更新点击次数
            views.setTextViewText(
                R.id.widget_title,
                updateClickCountText(showCount(widgetData))
            )

            // 更新AppWidget
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }
}
