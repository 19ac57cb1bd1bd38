package com.valvilio.tech.mobile.analytics

/**
 * Used to filter payloads before they are sent to the server.
 */
interface EventFilter {

    /**
     * Decides whether or not a payload should be sent to the server.
     */
    fun accept(event: Event, metaData: EventMetaData): Boolean
}
