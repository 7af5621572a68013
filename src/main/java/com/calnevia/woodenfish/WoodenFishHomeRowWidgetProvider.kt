/*
 * Renders the row-layout home widget. For each placed instance it builds views through the base
 * setUpWidget and sets the title to a fixed label, a line break and the count from showCount. It
 * then pushes the views to AppWidgetManager.
 */
package com.calnevia.woodenfish

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences

import com.calnevia.woodenfish.base.BaseHomeWidgetProvider

class WoodenFishHomeRowWidgetProvider :
    BaseHomeWidgetProvider(R.layout.home_widget_row_layout) {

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
            // The whole id array is passed, so each pass starts an image load that updates every
            // instance, not only widgetId.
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
