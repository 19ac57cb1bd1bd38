/*
 * Forwards every broadcast it receives to the callback, whatever its action or extras. Which
 * broadcasts arrive depends on how the receiver is registered.
 */
package jp.co.valvilio.magazine.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkStatusReceiver(private val networkStatusCallBack: NetworkStatusCallBack) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        networkStatusCallBack.onNetworkStatusChanged()
    }
}
