package com.valvilio.tech.mobile.analytics.rat

import common.Logger

/**
 * Logger of the RAT tracker; debug output follows the shared switch set from the manifest.
 */
internal class RatLogger : Logger("RAT") {

    companion object {
        private var enabled = false
        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }

    init {
        setDebug(enabled)
    }

    fun logError(cause: Throwable?, message: String?) = error(cause, message)
}
