package app

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Bundle
import cydatia.plugin.BluetoothAudioPlugin
import cydatia.plugin.ScoStateReceiver
import cydatia.plugin.SpeechRecognizerPlugin
import engine.EngineBinding
import engine.EnginePlugin
import enginehost.LocalEngine
import io.flutter.plugins.imagepicker.h_2
import streams.TaskObserver

/** The app's entry: creates the plugins and channel handlers and attaches them to the engine. */
class MainActivity : Activity() {
    @JvmField val engine = LocalEngine()
    @JvmField val plugins = listOf<EnginePlugin>(BluetoothAudioPlugin(), SpeechRecognizerPlugin())
    private lateinit var binding: EngineBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EngineBinding(applicationContext, engine)
        plugins.forEach { it.onAttachedToEngine(binding) }
        val connectivity = h_2(getSystemService(ConnectivityManager::class.java))
        TaskObserver(engine, NETWORK_TYPE_CHANNEL).setListener(ScoStateReceiver(this, connectivity))
        engine.setMethodHandler("time_zone", io.agora.utils2.internal.a_2(0))
    }

    override fun onDestroy() {
        plugins.forEach { it.onDetachedFromEngine(binding) }
        super.onDestroy()
    }

    companion object {
        const val NETWORK_TYPE_CHANNEL = "network_type"
    }
}
