package com.valvilio.tech.mobile.analytics

import android.location.Location

class LocationHolder {
    /**
     * Null until a provider reports a last known location.
     */
    var location: Location? = null
    companion object{}
}
