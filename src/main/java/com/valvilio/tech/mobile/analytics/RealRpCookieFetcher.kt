/*
 * Looks up an "rp" cookie for one endpoint URL and fetches it over the network when it is not
 * already stored. Construction installs the given RpCookieManager as the process-wide default
 * CookieHandler and creates an HttpClient if none is passed. fetch runs on a coroutine, on
 * Dispatchers.IO by default. It first searches the default handler's store; only if that finds
 * nothing does it send a request, then searches again after the request succeeds. getOrCreate
 * keeps one shared instance and replaces it when the URL changes.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpCookie
import java.net.URI
import kotlin.coroutines.CoroutineContext

internal class RealRpCookieFetcher constructor(
    context: Context,
    private val endpointUrl: String,
    private var client: HttpClient? = null,
    private val cookieManager: RpCookieManager = RpCookieManager(endpointUrl, context),
    private var coroutineContext: CoroutineContext = Dispatchers.IO
) : CookieFetcher() {

    init {
        CookieHandler.setDefault(cookieManager)
        // The client is created after the default handler is set, so a client that reads the
        // default when built, as OkHttpEventClient does, shares this cookie store.
        client = client ?: HttpClient.create(endpointUrl, true, 10000)
    }

    companion object {
        private var _instance: RealRpCookieFetcher? = null

        fun getOrCreate(context: Context, endpointUrl: String): CookieFetcher {
            // A new URL builds a new instance, which also installs a new default cookie handler.
            if (_instance == null || _instance?.endpointUrl != endpointUrl) {
                _instance = RealRpCookieFetcher(context, endpointUrl)
            }
            return _instance!!
        }
    }

    override val result: CookieResult
        // The cast throws if the manager's store is not a CookieResult.
        get() = cookieManager.cookieStore as CookieResult

    override fun fetch(callback: (HttpCookie?) -> Unit, fetchError: ((Exception) -> Unit)?) {
        CoroutineScope(coroutineContext).launch {
            findRpCookie()?.let {
                callback.invoke(it)
            } ?: fetchCookieFromClient(callback, fetchError)
        }
    }

    private fun findRpCookie(): HttpCookie? {
        CookieHandler.getDefault()?.let {
            if (it is CookieManager) {
                try {
                    // Names are matched case-insensitively. A malformed URL is reported and yields
                    // null, which sends fetch to the network.
                    return it.cookieStore.get(URI.create(endpointUrl)).firstOrNull {
                        (it.name.equals("rp", ignoreCase = true))
                    }
                } catch (ex: IllegalArgumentException) {
                    AnalyticsFeature().debug("Failed to create URI from the given url", ex)
                    AnalyticsClient.errorHandler?.invoke(AnalyticsException("Failed to create URI from the given url", ex))
                }
            }
        }
        return null
    }

    private fun fetchCookieFromClient(callback: (HttpCookie?) -> Unit, fetchError: ((Exception) -> Unit)?) {
        // After a successful response, the callback receives null if the cookie is still missing.
        client?.send(
            success = { callback.invoke(findRpCookie()) },
            failure = {
                AnalyticsFeature().debug("Rp cookie loading failed", it)
                fetchError?.invoke(it)
            })
    }
}
