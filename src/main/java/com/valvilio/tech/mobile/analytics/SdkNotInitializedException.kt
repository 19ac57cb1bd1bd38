package com.valvilio.tech.mobile.analytics

/**
 * (Internal) Reported to the error handler when [AnalyticsApi.requireInstance] was called without calling any initialization before
 */
internal class SdkNotInitializedException(message: String) : RuntimeException(message)
