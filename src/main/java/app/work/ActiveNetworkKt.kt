/*
 * Exposes the activeNetwork property as a call; it is null when no network is active.
 */
package app.work

import android.net.ConnectivityManager

fun ConnectivityManager.getActiveNetwork() = activeNetwork
