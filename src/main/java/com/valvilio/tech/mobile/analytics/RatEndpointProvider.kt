/*
 * Returns the RAT endpoint from the manifest, falling back to a fixed default URL when that value
 * is empty or missing.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context

internal object RatEndpointProvider {
    fun getEndpoint(context: Context): String {
        val metadata = EndpointMetadataReader(context)
        val ratEndpoint = metadata.getRatEndpoint()
        return when (ratEndpoint.length) {
            0 -> "https://analytics.example/"
            else -> ratEndpoint
        }
    }
}
