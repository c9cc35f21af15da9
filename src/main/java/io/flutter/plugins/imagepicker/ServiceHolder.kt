package io.flutter.plugins.imagepicker

import android.net.NetworkCapabilities

/** Holds a system service or holder [service]; [transportNames] names the transports of a network. */
class ServiceHolder(@JvmField val service: Any?) {
    companion object {
        /** The transport names of [capabilities] ("wifi", "mobile", ...), or "none" without a network. */
        @JvmStatic
        fun transportNames(capabilities: NetworkCapabilities?): ArrayList<String> {
            val types = ArrayList<String>()
            if (capabilities != null) {
                for ((transport, name) in TRANSPORTS) if (capabilities.hasTransport(transport)) types.add(name)
            }
            if (types.isEmpty()) types.add("none")
            return types
        }

        private val TRANSPORTS = listOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
        )
    }
}
