// Stand-in for the Flutter engine's FlutterApplication, which is not rebuilt here: a plain
// Application that starts no engine.
package io.flutter.app

import android.app.Application

open class FlutterApplication : Application()
