package io.flutter.plugins.camera

/** Holds a camera device's state callback [stateCallback]. */
class StateCallbackHolder(@JvmField val stateCallback: Any?)
