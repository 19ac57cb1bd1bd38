package com.ralvavan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's coarse location from the network provider, for the push registration.
 */
public final class LocationUtils {

    public interface GetCurrentLocationListener {
        void onGetCurrentLocation(Location location);

        void onGetCurrentLocationFailed();
    }

    private LocationUtils() {
    }

    /**
     * True when the app may read the coarse location and the network provider is on.
     */
    public static boolean isNetworkLocationAccessible(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Answers with the last known network location, or waits for one update when there is none;
     * fails at once when the location is not accessible.
     */
    @SuppressWarnings("MissingPermission")
    public static void getCurrentLocationWithNetwork(Context context, final GetCurrentLocationListener listener) {
        if (!isNetworkLocationAccessible(context)) {
            listener.onGetCurrentLocationFailed();
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            listener.onGetCurrentLocation(last);
            return;
        }
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onGetCurrentLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
