/*
 * The single hook NetworkStatusReceiver calls for each broadcast it receives.
 */
package jp.co.valvilio.magazine.receiver

interface NetworkStatusCallBack {
    fun onNetworkStatusChanged()
}
