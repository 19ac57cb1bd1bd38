/*
 * Reads the RAT endpoint from the app's manifest metadata, returning an empty string when the
 * metadata bundle or key is absent.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context

internal class EndpointMetadataReader(context: Context) {
    private val metadata = AndroidUtils.getApplicationInfo2(context).metaData

    fun getRatEndpoint(): String = metadata?.getString(RAT_ENDPOINT_KEY, "") ?: ""

    companion object {
        const val RAT_ENDPOINT_KEY = "com.valvilio.tech.mobile.analytics.RATEndpoint"
    }
}
