/*
 * Hosts the Flutter UI; both widget providers open this activity when their container is tapped.
 */
package com.calnevia.woodenfish

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {

}
