package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cydatia.plugin.BluetoothAudioPlugin

/** kind 6: a Bluetooth connection-state change makes the plugin send its state again. */
class ConnectionReceiver(@JvmField val target: Any, @JvmField val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            6 -> (target as BluetoothAudioPlugin).reportScoState()
        }
    }
}
