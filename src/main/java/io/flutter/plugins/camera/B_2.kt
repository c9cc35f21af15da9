package io.flutter.plugins.camera

/** An error to send to the Dart side: a [code], a message and [details]. */
class B_2(@JvmField val code: String?, message: String?, @JvmField val details: Any?) : RuntimeException(message)
