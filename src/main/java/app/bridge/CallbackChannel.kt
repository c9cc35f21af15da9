package app.bridge

import messaging.Messenger
import messaging.MethodChannelWrapper

/** The channel on which the SDK plugin calls the Dart side's callbacks by name. */
class CallbackChannel(messenger: Messenger, name: String) : MethodChannelWrapper(messenger, name)
