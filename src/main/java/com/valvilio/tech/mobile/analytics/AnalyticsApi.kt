package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.net.HttpCookie

/**
 * An API for storing and sending any details to track to the Analytics backend.
 */
abstract class AnalyticsApi internal constructor() {

    /**
     * Sets a flag to enable or disable location tracking of the user's device.
     */
    abstract fun setLocationTracking(trackLastKnownLocation: Boolean)

    /**
     * Sets a flag to enable or disable Web Tracking.
     * @param trackWeb [Boolean] : defaults to false
     */
    abstract fun setWebTracking(trackWeb: Boolean)

    /**
     * Sets a flag to enable or disable auto-assigning the RAT cookies to any webView instance.
     * @param shouldSetRatCookiesGlobally [Boolean] : if enabled, android will automatically add RAT cookies to a webView instance
     */
    abstract fun setRatCookiesGlobally(shouldSetRatCookiesGlobally: Boolean)

    /**
     * Sets a flag to enable or disable extending user agent of user created WebView.
     * @param enabled [Boolean] : defaults to true
     */
    abstract fun setWebViewAppUserAgentEnabled(enabled: Boolean)

    /**
     * Fetches web cookies on demand.
     * @param callback [HttpCookie] callback will be called with a Cookie.
     * @param fetchError to handle if unexpected errors occurred while fetching RAT cookies.
     */
    abstract fun fetchRatCookies(callback: (HttpCookie) -> Unit, fetchError: (e: Exception) -> Unit)

    /**
     * Will attempt to send out all tracking events to the Analytics backend as soon as possible.
     */
    abstract fun endSession()

    /**
     * Tracks any passed [com.valvilio.tech.mobile.analytics.Event] to the Analytics backend.
     * @param event [com.valvilio.tech.mobile.analytics.Event] is an object created with custom user actions or data such as referral data or other custom data.
     */
    abstract fun track(event: Event)

    /**
     * Sends out a final list of tracking events to the Analytics backend.
     */
    abstract fun onAppTerminated()

    /**
     * Holds the single process-wide client; replaced on every initialize call.
     */
    companion object {
        /**
         * @suppress Analytics-internal, do not use externally
         */
        internal var instance: AnalyticsApi? = null

        @JvmStatic
        fun getInstance(): AnalyticsApi? = instance

        // Exposes the handler configured on AnalyticsClient; null when none is set.
        @JvmStatic
        internal fun getErrorHandler(): ((e: Exception) -> Unit)? {
            return AnalyticsClient.errorHandler
        }

        /**
         * @suppress Analytics-internal, do not use externally
         */
        @JvmStatic
        internal fun requireInstance(): AnalyticsApi? {
            // Callers must handle a null result, since a missing instance is reported, not thrown.
            if (instance == null) {
                // Report the missing instance to the global error handler instead of throwing
                AnalyticsClient.errorHandler?.invoke(SdkNotInitializedException("Analytics SDK was not initialized."))
            }
            return instance
        }

        /**
         * @suppress Analytics-internal, do not use externally
         */
        internal fun initialize(context: Context, isTest: Boolean) {
            // Overwrites any existing instance; isTest is true only for the test package name.
            instance = AnalyticsClient(context, isTest)
        }
    }
}
