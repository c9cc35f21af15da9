package engine

import android.content.Context
import messaging.Messenger

/** What a plugin gets when it is attached: the app's context and the messenger its channels use. */
class EngineBinding(@JvmField val context: Context, @JvmField val messenger: Messenger)
