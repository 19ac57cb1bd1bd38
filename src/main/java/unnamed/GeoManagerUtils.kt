/*
 * Builds fused-location requests and starts or stops background location updates that arrive as
 * broadcasts to LocationBroadcastReceiver. startLocationService checks permissions first, turns
 * the accuracy value and an interval in seconds into a LocationRequest, and registers a
 * PendingIntent with the fused provider. stopLocationService rebuilds an equal PendingIntent so
 * the provider can match and remove that registration. createCurrentLocationRequest serves one-off
 * reads, and version checks choose the background-permission and mutability branches.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.power.PowerMode
import app.power.PowerSchedule
import app.power.powerModeCode
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.valvilio.tech.mobile.analytics.geo.receiver.LocationBroadcastReceiver

internal const val START_TAG = "rat_tracker_location_start"
internal const val STOP_TAG = "rat_tracker_location_stop"
internal const val KEY_WORK_AT_HR = "key_work_at_hr"
internal const val KEY_WORK_AT_MIN = "key_work_at_min"
internal const val KEY_TIME_INTERVAL = "key_timeInterval"
internal const val KEY_ACCURACY = "key_accuracy"
internal const val HASH_CODE_MULTIPLIER = 31
private const val LOCATION_UPDATE_REQUEST_CODE = 0
/**
 * 24 hours times 60 minutes.
 */
internal const val MINUTES_A_DAY = 1440
internal const val ONE_THOUSAND_MILLS = 1000
private const val MAX_UPDATE_DELAY = 30000L
private const val MIN_UPDATE_INTERVAL = 15000L

/**
 * A null powerMode falls back to PowerSchedule.defaultPowerMode; either value goes through
 * powerModeCode, and that result becomes the request priority.
 */
fun createCurrentLocationRequest(powerMode: PowerMode?): CurrentLocationRequest {
    return CurrentLocationRequest.Builder()
        .setPriority(powerModeCode(powerMode?.value ?: PowerSchedule.defaultPowerMode.value)).build()
}

fun checkLocationPermissions(context: Context): Boolean {
    val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    val background = if (isVersionAtLeastQ()) ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    ) else fine
    // Either permission is enough. Below Q background follows the fine permission, so there the
    // result is the fine check.
    return fine == PackageManager.PERMISSION_GRANTED || background == PackageManager.PERMISSION_GRANTED
}

/**
 * timeInterval is in seconds and becomes the update interval in milliseconds, for example 60 gives
 * 60000; accuracyValue goes through powerModeCode to set the priority.
 */
private fun createLocationRequest(accuracyValue: Int, timeInterval: Int): LocationRequest {
    return LocationRequest.Builder(secondsToMillSeconds(timeInterval).toLong())
        .setPriority(powerModeCode(accuracyValue)).build()
}

@SuppressLint("MissingPermission")
@Throws(RuntimeException::class)
fun startLocationService(context: Context, accuracyValue: Int, timeInterval: Int) {
    // we need to check location permissions always before requesting updates.
    // otherwise we would got exception if location permissions are not available anymore.
    if (!checkLocationPermissions(context)) return

    val locationRequest = createLocationRequest(accuracyValue, timeInterval)

    // Updates go to a broadcast PendingIntent rather than a callback, so delivery does not depend
    // on a listener held by the caller.
    val pendingIntent = createLocationPIntent(context)
    val locationClient = LocationServices.getFusedLocationProviderClient(context)
    locationClient.requestLocationUpdates(locationRequest, pendingIntent)
}

/**
 * Every call builds the same component, action and request code, so getBroadcast returns a
 * PendingIntent that matches any earlier one; FLAG_UPDATE_CURRENT keeps that single instance and
 * refreshes its extras.
 */
private fun createLocationPIntent(context: Context): PendingIntent {
    var flags = PendingIntent.FLAG_UPDATE_CURRENT

    // Ensure use of mutability flags for android 12 or above
    if (isVersionAtLeastS()) flags = flags or PendingIntent.FLAG_MUTABLE

    val requestIntent = Intent(context, LocationBroadcastReceiver::class.java)
    requestIntent.action = "com.valvilio.tech.mobile.analytics.geo.action.PROCESS_UPDATES"

    return PendingIntent.getBroadcast(
        context,
        LOCATION_UPDATE_REQUEST_CODE,
        requestIntent,
        flags
    )
}

/**
 * This works because createLocationPIntent yields a PendingIntent equal to the one passed at
 * start, and removeLocationUpdates matches registrations by that intent.
 */
@Throws(RuntimeException::class)
fun stopLocationService(context: Context) {
    // set same pending intent so that service stops
    val pendingIntent = createLocationPIntent(context)
    val locationClient = LocationServices.getFusedLocationProviderClient(context)
    locationClient.removeLocationUpdates(pendingIntent)
}

fun isVersionAtLeastO(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

fun isVersionAtLeastQ(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}

private fun isVersionAtLeastS(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}

/**
 * Multiplies by ONE_THOUSAND_MILLS in Int arithmetic, for example 15 seconds becomes 15000.
 */
private fun secondsToMillSeconds(delayInSecond: Int): Int {
    return delayInSecond * ONE_THOUSAND_MILLS
}
