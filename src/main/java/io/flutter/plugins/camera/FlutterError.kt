package io.flutter.plugins.camera

/** An error to send to the Dart side: a [code], a message and [details]. */
class FlutterError(@JvmField val code: String?, message: String?, @JvmField val details: Any?) : RuntimeException(message)
