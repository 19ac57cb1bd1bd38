package com.valvilio.tech.mobile.analytics

import android.content.Context

/**
 * Used to create an instance of EventFilter.
 */
interface EventFilterFactory {

    /**
     * Creates a new EventFilter.
     */
    fun createEventFilter(context: Context): EventFilter
}
