package com.valvilio.tech.mobile.analytics

import java.io.Serializable
import java.util.HashMap

/**
 * Event model defined with constructor for tracking via [AnalyticsApi].
 *
 * @property name of the event.
 * @property time moment the event happened, Unix time in milliseconds since Epoch.
 * @property parameters Arbitrary collection of "key":"value" parameters associated with the event.
 */
class Event(val name: String, params: Map<String, Any>?) : Serializable {
    val time: Long
    val parameters: Map<String, Any>

    /** Track the created event using [AnalyticsApi]. */
    fun send() {
        // Does nothing when no AnalyticsApi instance exists.
        AnalyticsApi.getInstance()?.track(this)
    }

    companion object {
        private const val serialVersionUID = -7806440382743754631L
    }

    init {
        // Stamped when the object is built, not when send() runs.
        time = System.currentTimeMillis()
        // A null map becomes an empty one, so parameters is never null.
        parameters = params ?: HashMap()
    }
}
