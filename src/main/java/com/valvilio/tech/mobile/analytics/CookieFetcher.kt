/*
 * Abstract cookie source: fetch reports an HttpCookie, or null, to the callback and failures to an
 * optional handler; create hands construction to getOrCreate.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.net.HttpCookie

internal abstract class CookieFetcher {
    abstract fun fetch(callback: (HttpCookie?) -> Unit, fetchError: ((Exception) -> Unit)?)
    abstract val result: CookieResult

    companion object {
        fun create(context: Context, url: String): CookieFetcher {
            return RealRpCookieFetcher.Companion.getOrCreate(context, url)
        }
    }
}
