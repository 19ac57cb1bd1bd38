/*
 * Turns location batches delivered by broadcast into analytics events. Intents with no action or
 * no location result are dropped, and for the process-updates action each location becomes one
 * location event sent through Tracker.
 */
package com.valvilio.tech.mobile.analytics.geo.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.LocationResult
import com.valvilio.tech.mobile.analytics.Tracker
import geo.ActionLocation

internal class LocationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return
        val locations = LocationResult.extractResult(intent)?.locations ?: return

        // Other actions are ignored even when they carry locations.
        if (action == ACTION_PROCESS_UPDATES) {
            locations.map { location ->
                Tracker.createLocationEvent(
                    ActionLocation.fromLocation(location, false, null)
                ).send()
            }
        }
    }

    companion object {
        const val ACTION_PROCESS_UPDATES = "com.valvilio.tech.mobile.analytics.geo.action.PROCESS_UPDATES"
    }
}
