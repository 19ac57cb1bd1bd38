/*
 * Logger tagged "Analytics" whose debug output follows a shared flag, read once when each instance
 * is constructed.
 */
package com.valvilio.tech.mobile.analytics

import common.Logger

/**
 * @suppress Analytics-internal, do not use externally
 */
internal class AnalyticsFeature : Logger("Analytics") {

    companion object {
        private var enabled = false
        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }

    init {
        setDebug(enabled)
    }

}
