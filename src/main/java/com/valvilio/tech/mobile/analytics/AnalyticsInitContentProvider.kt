/*
 * Sets up the analytics SDK from a content provider's onCreate. It reads manifest meta-data
 * through MetaDataReader and applies the debug flag. It then initializes the device identifier,
 * replaces blocked events from an optional string-array resource, creates the AnalyticsApi
 * singleton and passes four meta-data toggles into it. The data-access overrides return null or
 * zero.
 */
package com.valvilio.tech.mobile.analytics

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Bundle
import common.AnalyticsIdProvider

/**
 * @suppress Do not reference externally
 */
class AnalyticsInitContentProvider : ContentProvider() {

    private val analytics = AnalyticsFeature()
    private var initialized: Boolean = false

    private fun initialize(app: Context) {
        val metaData = MetaDataReader(app)
        // The companion flag is set first because later AnalyticsFeature instances read it only in
        // their init; the instance already held here is updated directly on the next line.
        AnalyticsFeature.setEnabled(metaData.isDebugLogEnabled)
        analytics.setDebug(metaData.isDebugLogEnabled)
        DeviceIdentifier.initialize(app)
        // getIdentifier returns 0 when no such array resource exists; takeUnless turns that into
        // null, so the blocked-event list is left as it is.
        app.resources.getIdentifier(
            "RATDisabledEventsList",
            "array", app.packageName
        ).takeUnless { it == 0 }?.let { app.resources.getStringArray(it).toList() }?.let {
            AnalyticsClient.replaceBlockedEvents(it)
        }
        if (!initialized) {
            AnalyticsApi.initialize(
                app,
                app.packageName == "com.valvilio.tech.mobile.analytics.rat.test"
            )
            analytics.debug("Initialized")
        }
        // requireInstance reports a SdkNotInitializedException to the error handler and returns
        // null when the singleton is unset, so each setter is then skipped.
        AnalyticsApi.requireInstance()?.setLocationTracking(metaData.isLocationEnabled)
        AnalyticsApi.requireInstance()?.setRatCookiesGlobally(metaData.isRatCookiesGlobally)
        AnalyticsApi.requireInstance()?.setWebTracking(metaData.isWebTrackingEnabled)
        AnalyticsApi.requireInstance()
            ?.setWebViewAppUserAgentEnabled(metaData.isWebViewUserAgentEnabled)
    }

    override fun onCreate(): Boolean {
        context?.let { context ->
            AnalyticsIdProvider.initialize(context)
            initialize(context)
        } ?: analytics.error("Could not initialize: no app context found!")

        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ) = null

    override fun insert(uri: Uri, values: ContentValues?) = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    internal class MetaDataReader(context: Context) {

        /**
         * A missing meta-data bundle becomes an empty Bundle, so every getter below returns its
         * default.
         */
        private val metaData =
            AndroidUtils.getApplicationInfo2(context)
                .metaData ?: Bundle()

        /**
         * Defaults for absent keys: debug log and web tracking are off; location, global RAT
         * cookies and the WebView user agent are on.
         */
        val isDebugLogEnabled: Boolean
            get() = metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)

        val isLocationEnabled: Boolean
            get() = metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableLocation", true)

        val isWebTrackingEnabled: Boolean
            get() = metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableWebTracking", false)

        val isRatCookiesGlobally: Boolean
            get() = metaData.getBoolean("com.valvilio.tech.mobile.analytics.SetRatCookiesGlobally", true)

        val isWebViewUserAgentEnabled: Boolean
            get() = metaData.getBoolean("com.valvilio.tech.mobile.analytics.SetWebViewAppUserAgentEnabled", true)
    }
}
