/*
 * Holds widget state parsed from the JSON stored under home_widget_data. fromSharedPreferences
 * returns null when that key is absent and otherwise the object built by JsonUtils.
 */
package com.calnevia.woodenfish.base

import android.content.SharedPreferences

import com.calnevia.woodenfish.utils.JsonUtils

class FlutterAppData(
    val skinPath: String,
    val netCount: String,
    val localCount: Int,
    val voicePath: List<String>
) {

    companion object {
        fun fromSharedPreferences(widgetData: SharedPreferences): FlutterAppData? {
            val homeWidgetData = widgetData.getString("home_widget_data", null)
            var result: FlutterAppData? = null
            if (homeWidgetData != null) {
                result = JsonUtils.jsonToFlutterAppData(homeWidgetData)
            }
            return result
        }
    }
}
