/*
 * Stores the Application instance in a companion field during onCreate; it stays null until then.
 */
package com.calnevia.woodenfish

import android.app.Application

import io.flutter.app.FlutterApplication

class App : FlutterApplication() {
    override fun onCreate() {
        super.onCreate()
        application = this
    }

    companion object {
        var application: Application? = null
    }
}
