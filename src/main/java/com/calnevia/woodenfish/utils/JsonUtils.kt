/*
 * Parses a JSON string into FlutterAppData with a new Gson instance on each call, mapping keys to
 * fields by name.
 */
package com.calnevia.woodenfish.utils

import com.google.gson.Gson
import com.calnevia.woodenfish.base.FlutterAppData

object JsonUtils {
    /**
     * Json字符串转为 FlutterAppData
     * @return FlutterAppData
     */
    fun jsonToFlutterAppData(jsonStr: String?): FlutterAppData {
        return Gson().fromJson(jsonStr, FlutterAppData::class.java)
    }
}
