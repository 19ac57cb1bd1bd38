/*
 * Keeps an online flag for callers: it is read once at construction and, after registerCallback,
 * updated from the default network's callbacks.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tells the analytics event sender whether the device is online, following the default network
 * through a ConnectivityManager callback once registerCallback has run.
 */
class NetworkMonitor(context: Context) {

    private val connectivity =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    private val connected = AtomicBoolean(readConnected())

    private fun readConnected(): Boolean {
        val manager = connectivity ?: return false
        // No manager, no active network or no capabilities all count as offline; only the internet
        // capability counts as online.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isConnected(): Boolean = connected.get()

    fun registerCallback() {
        connectivity?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = connected.set(true)

            // A lost network re-reads the active network instead of assuming offline, while
            // onAvailable sets true without checking capabilities.
            override fun onLost(network: Network) = connected.set(readConnected())
        })
    }
}
