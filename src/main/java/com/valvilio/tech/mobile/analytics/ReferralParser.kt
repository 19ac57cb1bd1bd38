/*
 * Turns a referral URI's query string into ReferralDetails, taking five reserved keys as fixed
 * fields and keeping every other non-empty key as a custom parameter. Any parse failure is logged,
 * passed to the client's error handler and returned as null.
 */
package com.valvilio.tech.mobile.analytics

import android.net.Uri
import java.util.LinkedHashMap

internal object ReferralParser {
    private val referralKeys: List<String> =
        listOf(
            "ref",
            "ref_acc",
            "ref_aid",
            "ref_link",
            "ref_comp"
        )

    /**
     * filter other parameters except
     * ref, ref_acc, ref_aid, ref_link, ref_comp
     *
     * @return map contains custom params
     */
    private fun parseCustomParams(uri: Uri): Map<String, Any>? {
        // LinkedHashMap keeps the query's key order.
        val params: MutableMap<String, Any> = LinkedHashMap()
        for (key in uri.getQueryParameterNames()) {
            if (key != null && key.isNotEmpty() && !referralKeys.contains(key)) {
                // Keys with no value are skipped through continue.
                params[key] = uri.getQueryParameter(key) ?: continue
            }
        }
        return if (params.isEmpty()) null else params
    }

    fun parse(uri: Uri): ReferralDetails? {
        return try {
            val pkgName = uri.getQueryParameter("ref") ?: ""
            // A missing ID becomes -1, which makes isValid false; a non-numeric one throws and
            // ends up in the catch. For example, ref_acc=5&ref_aid=7&utm=a gives IDs 5 and 7 and
            // custom params {utm=a}.
            val accId = (uri.getQueryParameter("ref_acc"))?.toInt() ?: -1
            val adId = (uri.getQueryParameter("ref_aid"))?.toInt() ?: -1
            val link = uri.getQueryParameter("ref_link") ?: ""
            val component = uri.getQueryParameter("ref_comp") ?: ""
            val customParams = parseCustomParams(uri)

            ReferralDetails(pkgName, accId, adId, link, component, customParams)
        } catch (ex: Exception) {
            AnalyticsFeature().info(ex, "Failed to parse uri to referral details.")
            AnalyticsClient.errorHandler?.invoke( AnalyticsException(
                "Failed to parse uri to referral details.",
                ex
            ))
            null
        }
    }
}
