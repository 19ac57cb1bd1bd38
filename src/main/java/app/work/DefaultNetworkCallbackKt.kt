/*
 * Forwards to registerDefaultNetworkCallback, so the callback follows the system's default
 * network.
 */
package app.work

import android.net.ConnectivityManager

fun ConnectivityManager.registerDefaultCallback(networkCallback: ConnectivityManager.NetworkCallback) = registerDefaultNetworkCallback(networkCallback)
