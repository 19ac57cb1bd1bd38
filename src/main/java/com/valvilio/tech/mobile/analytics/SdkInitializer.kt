/*
 * Receives a local broadcast that carries an event name and an optional serializable map, and
 * re-sends it as an Event. register must be called before any broadcast arrives.
 */
package com.valvilio.tech.mobile.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

@Deprecated(message = "Support for LocalBroadcastManager will be removed. Apps should use {@link Event} instead")
class SdkInitializer : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val eventName = intent.getStringExtra("event-name")
        var eventData: Map<String, Any>? = null
        try {
            // A missing or non-Map extra leaves eventData null, and the event is then sent without
            // data.
            eventData = intent.getSerializableExtra("event-data") as? Map<String, Any>
        } catch (e : ClassCastException){
           AnalyticsFeature().error(e, "Failed to map data")
        }
        // A missing or empty name drops the broadcast, even after the data was read.
        if ( eventName.isNullOrEmpty()) return
        Event(eventName, eventData).send()
    }

    fun register(ctx: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("jp.co.valvilio.sdtd.analytics.ExternalEvent")
        AndroidUtils.registerLocalReceiver(ctx, this, intentFilter)
    }
}
