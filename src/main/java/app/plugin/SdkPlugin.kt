package app.plugin

import app.bridge.CallbackChannel
import engine.EngineBinding
import engine.EnginePlugin

/** The SDK's plugin: its [channel] carries the SDK's callbacks to the Dart side while attached. */
class SdkPlugin : EnginePlugin {
    @JvmField var channel: CallbackChannel? = null

    override fun onAttachedToEngine(binding: EngineBinding) {
        channel = CallbackChannel(binding.messenger, CALLBACK_CHANNEL)
    }

    override fun onDetachedFromEngine(binding: EngineBinding) {
        channel = null
    }

    companion object {
        const val CALLBACK_CHANNEL = "sdk-callbacks"
    }
}
