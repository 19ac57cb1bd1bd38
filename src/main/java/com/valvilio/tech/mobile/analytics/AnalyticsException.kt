package com.valvilio.tech.mobile.analytics

/**
 * Wraps an internal exception of the Analytics SDK which happened while fulfilling calls
 */
class AnalyticsException internal constructor(message: String, cause: Throwable?)
    : RuntimeException(message, cause)
