/*
 * Collects the kinds of network the device is connected through right now. getAvailableConnection
 * asks the connectivity service for every network, keeps the connected ones and maps each platform
 * network type to a ConnectionType through typeOf, so several networks of one kind give one entry.
 */
package com.ralvavan.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.EnumSet;

/**
 * What the device is connected through.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * The kinds of the networks connected now; empty when offline. The set is the caller's to
     * change.
     */
    public static EnumSet<ConnectionType> getAvailableConnection(Context context) {
        // Built empty first so that a missing connectivity service gives an empty set, not null.
        EnumSet<ConnectionType> result = EnumSet.noneOf(ConnectionType.class);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return result;
        }
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo info = manager.getNetworkInfo(network);
            // Networks with no info, or not connected at this moment, add nothing.
            if (info == null || !info.isConnected()) {
                continue;
            }
            ConnectionType type = typeOf(info.getType());
            // Types that typeOf does not list give null and are left out; the EnumSet keeps each
            // kind once.
            if (type != null) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * Folds the five mobile subtypes into MOBILE; any other code returns null.
     */
    private static ConnectionType typeOf(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return ConnectionType.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.ETHERNET;
            case ConnectivityManager.TYPE_WIMAX:
                return ConnectionType.WIMAX;
            default:
                return null;
        }
    }
}
