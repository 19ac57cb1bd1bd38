/*
 * Thin wrappers that forward to ConnectivityManager and NetworkCapabilities calls: capabilities
 * for a network, a capability test, and removing a network callback.
 */
package app.work

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

fun ConnectivityManager.getCapabilities(network: Network?) = getNetworkCapabilities(network)

fun NetworkCapabilities.hasCapability(capability: Int) = hasCapability(capability)

fun ConnectivityManager.unregisterCallback(networkCallback: ConnectivityManager.NetworkCallback) = unregisterNetworkCallback(networkCallback)
