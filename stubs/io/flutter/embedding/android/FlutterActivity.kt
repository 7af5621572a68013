// Stand-in for the Flutter engine's FlutterActivity, which is not rebuilt here: a plain Activity
// that shows no Flutter view.
package io.flutter.embedding.android

import android.app.Activity

open class FlutterActivity : Activity()
