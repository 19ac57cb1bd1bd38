/*
 * Builds the JSON body of a "set_tags" request and relays the analytics rpCookie to a listener.
 * fetchRpCookie asks AnalyticsApi for its cookies and hands the cookie value, possibly null, to
 * rpCookieFetchListener, which DevicePushRegistrar.fetchRpCookie sets before calling it. If the
 * listener or the analytics instance is null, nothing is delivered.
 */
package com.valvilio.tech.mobile.push

import com.valvilio.tech.mobile.analytics.AnalyticsApi
import app.logging.Logger
import org.json.JSONException
import org.json.JSONObject

class PushDeviceTarget(
    private val analyticsManager: AnalyticsApi? = AnalyticsApi.getInstance()
) {

    private val logger = Logger(PushDeviceTarget::class.java.simpleName)

    var rpCookieFetchListener: RpCookieFetchListener? = null

    /**
     * Create Json string for set_tags request.
     *
     * @param options tag options, may be null.
     * @return Json String.
     */
    fun buildSetTagsJson(options: Map<String, Any?>?, rpCookie: String?): String {
        val jsonType = JSONObject()
        val tagList = JSONObject()
        val tagWrapper = JSONObject()
        try {
            // Option values are put as given, and a cookie overwrites any "_rpCookie" option.
            // Example: options {"a":1} with cookie "x" give type "set_tags" and a body with mode
            // "append|update|remove" and tags a=1 and _rpCookie="x". Null options give mode
            // "append|update".
            options?.entries?.forEach {
                tagList.put(it.key, it.value)
            }
            rpCookie?.let { tagList.put("_rpCookie", it) }
            val mode = if (options == null) "append|update" else "append|update|remove"
            tagWrapper.put("mode", mode)
            tagWrapper.put("tags", tagList)

            jsonType.put("type", "set_tags")
            jsonType.put("body", tagWrapper)
        } catch (e: JSONException) {
            logger.errorWithCause(e, "Failed to create Json from options data")
        }
        return jsonType.toString()
    }

    /**
     * Fetches the RAT rpCookie from Analytics.
     *
     */
    fun fetchRpCookie() {
        analyticsManager?.fetchRatCookies({
            rpCookieFetchListener?.onRpCookieFetched(it?.value)
        }, {
            logger.errorWithCause(it, "Failed to fetch rpCookie from analytics")
        })
    }

    interface RpCookieFetchListener {
        fun onRpCookieFetched(rpCookie: String?)
    }
}
