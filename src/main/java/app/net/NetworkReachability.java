/*
 * Reports whether the device has a connected Wi-Fi or mobile network by querying the
 * ConnectivityManager obtained from the given Context.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReachability {

    public final ConnectivityManager connectivityManager;

    private boolean connected = false;

    public enum ReachabilityStatus {
        NotReachable(0),
        ReachableViaWiFi(1),
        ReachableViaWWAN(2);

        private int value;

        ReachabilityStatus(int value) {
            this.value = value;
        }
    }

    public NetworkReachability(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Wi-Fi is checked before mobile, so when both are connected the result is ReachableViaWiFi.
     */
    public ReachabilityStatus getStatus() {
        // getNetworkInfo can return null on devices without that network type, so isConnected
        // treats a missing type as not connected.
        if (isConnected(ConnectivityManager.TYPE_WIFI)) {
            // connected is set to true only here and in the mobile branch; a NotReachable result
            // leaves its earlier value.
            connected = true;
            return ReachabilityStatus.ReachableViaWiFi;
        } else if (isConnected(ConnectivityManager.TYPE_MOBILE)) {
            connected = true;
            return ReachabilityStatus.ReachableViaWWAN;
        }
        return ReachabilityStatus.NotReachable;
    }

    private boolean isConnected(int networkType) {
        NetworkInfo info = connectivityManager.getNetworkInfo(networkType);
        // Only the CONNECTED state counts; CONNECTING or any other state returns false.
        return info != null && info.getState().equals(NetworkInfo.State.CONNECTED);
    }

}
