/*
 * Sets up the engine's plugins and channels when the activity is created and takes them down when
 * it is destroyed. onCreate builds one EngineBinding over the local engine and attaches each
 * plugin in the list to it. It then registers a listener on the network-type channel and handlers
 * on the time_zone and rotation channels. onDestroy detaches the same plugins and cancels the
 * network-type listener before the activity itself is torn down.
 */
package app

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Bundle
import app.plugin.SdkPlugin
import cydatia.plugin.BluetoothAudioPlugin
import cydatia.plugin.ScoStateReceiver
import cydatia.plugin.SpeechRecognizerPlugin
import engine.EngineBinding
import engine.EnginePlugin
import enginehost.LocalEngine
import io.agora.utils2.internal.MultiCallback
import io.flutter.plugins.imagepicker.ServiceHolder
import messaging.MethodChannelWrapper
import rotation.RotationPlugin
import streams.TaskObserver

/** The app's entry: creates the plugins and channel handlers and attaches them to the engine. */
class MainActivity : Activity() {
    @JvmField val engine = LocalEngine()
    @JvmField val plugins = listOf<EnginePlugin>(BluetoothAudioPlugin(), SpeechRecognizerPlugin(), SdkPlugin())
    /**
     * Set in onCreate and read again in onDestroy, so the plugins detach from the same binding
     * they attached to; reading it before onCreate throws.
     */
    private lateinit var binding: EngineBinding
    private lateinit var networkTypes: ScoStateReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EngineBinding(applicationContext, engine)
        plugins.forEach { it.onAttachedToEngine(binding) }
        val connectivity = ServiceHolder(getSystemService(ConnectivityManager::class.java))
        networkTypes = ScoStateReceiver(this, connectivity)
        TaskObserver(engine, NETWORK_TYPE_CHANNEL).setListener(networkTypes)
        MethodChannelWrapper(engine, "time_zone").setHandler(MultiCallback(0))
        MethodChannelWrapper(engine, RotationPlugin.CHANNEL).setHandler(RotationPlugin(applicationContext))
    }

    override fun onDestroy() {
        plugins.forEach { it.onDetachedFromEngine(binding) }
        // The receiver made in onCreate is cancelled here, so onDestroy relies on onCreate having
        // run.
        networkTypes.onCancel()
        super.onDestroy()
    }

    companion object {
        const val NETWORK_TYPE_CHANNEL = "network_type"
    }
}
