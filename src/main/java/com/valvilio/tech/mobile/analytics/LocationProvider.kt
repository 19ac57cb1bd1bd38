/*
 * Reads the device's last known location from the passive or network provider, depending on which
 * location permissions the app holds, and stores it in one reused LocationHolder. Permissions are
 * checked again before every read, so a grant or revoke takes effect on the next call. A passive
 * fix that is missing or older than one hour is replaced by a network fix when coarse permission
 * allows.
 */
package com.valvilio.tech.mobile.analytics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import java.util.Date

internal class LocationProvider(private val context: Context) {
    private val locationHolder: LocationHolder
    private val locationManager: LocationManager?
    private val logger: AnalyticsFeature
    /**
     * Both fields hold PackageManager results and start at 0; checkPermissions overwrites them
     * before each use.
     */
    private var fineLocationPermission = 0
    private var coarseLocationPermission = 0
    private fun checkPermissions() {
        fineLocationPermission =
            context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName())
        coarseLocationPermission =
            context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName())
    }

    private fun getProviderLocation(provider: String): Location? {
        var location: Location? = null
        // Returns null for a missing manager or a disabled provider; getLastKnownLocation itself
        // may also return null.
        if (locationManager != null && locationManager.isProviderEnabled(provider)) {
            location = locationManager.getLastKnownLocation(provider)
        } else {
            logger.debug("Provider %s not enabled", provider)
        }
        return location
    }

    private fun updateLocation() {
        checkPermissions()
        var location: Location? = null
        // Without fine permission the holder keeps whatever a previous call stored.
        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED) {
            location = getProviderLocation(LocationManager.PASSIVE_PROVIDER)
            locationHolder.location = location
        } else {
            logger.debug("Application does not have ACCESS_FINE_LOCATION permission")
        }
        if (coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            // With EXPIRES_AFTER of 3,600,000 ms, a passive fix taken two hours ago is stale and
            // the network provider is queried.
            if (location == null || location.time < Date().time - EXPIRES_AFTER) {
                // This overwrites the holder even when the network provider gives null.
                locationHolder.location = getProviderLocation(LocationManager.NETWORK_PROVIDER)
            }
        } else {
            logger.debug("Application does not have ACCESS_COARSE_LOCATION permission")
        }
    }

    /**
     * Returns the same holder on every call, refreshed first, so earlier references also see the
     * new location.
     */
    fun getLocationHolder(): LocationHolder {
        updateLocation()
        return locationHolder
    }

    /**
     * True if either permission and provider pair is usable: coarse with network first, then fine
     * with passive.
     */
    val isLocationEnabled: Boolean
        get() {
            checkPermissions()
            if (coarseLocationPermission == PackageManager.PERMISSION_GRANTED && locationManager != null &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                return true
            }
            return fineLocationPermission == PackageManager.PERMISSION_GRANTED && locationManager != null &&
                    locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
        }

    companion object {
        /**
         * One hour in milliseconds, as a Long for comparison with Location.time.
         */
        private const val EXPIRES_AFTER = (1000 * 60 * 60 // 1 hour
                ).toLong()
    }

    init {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        logger = AnalyticsFeature()
        locationHolder = LocationHolder()
    }
}
