package network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import cydatia.plugin.ScoStateReceiver

/** kind 2: on a change of the default network the receiver sends the network types again, on its handler. */
class NetworkWatcher(@JvmField val target: Any, @JvmField val kind: Int) : ConnectivityManager.NetworkCallback() {
    private fun changed() {
        when (kind) {
            2 -> (target as ScoStateReceiver).let { receiver -> receiver.handler.post { receiver.onReceive(null, null) } }
        }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) = changed()

    override fun onLost(network: Network) = changed()
}
