package io.flutter.plugins.camera

/** Holds a camera device's state callback [b]. */
class c_2(@JvmField val b: Any?)
