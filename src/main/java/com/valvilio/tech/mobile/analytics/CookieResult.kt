package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.google.gson.Gson
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * Wraps another CookieStore. The "rp" cookie is copied into SharedPreferences so it is re-added on
 * the next start. While disabled, "rp" and "rat_v" are hidden from hosts other than the baseUrl
 * host.
 */
open class CookieResult(private val cookieStore: CookieStore, baseUrl: String, context: Context) : CookieStore {

    /**
     * 3p cookies will be left out if cookie manager is disabled
     */
    private var enabled = true
    private val prefs: SharedPreferences = context.getSharedPreferences("rakuten_analytics_cookie_store",
        Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Null if baseUrl has no host. Then only URIs with a null host count as first party.
     */
    private val host: String? = URI.create(baseUrl).host

    init {
        // find stored 1st party cookie & add to cookie store
        val firstPartyCookieString: String? = prefs.getString("rp_cookie", null)
        val firstPartyAPIUrl: String? = prefs.getString("rp_cookie_URL", null)
        if (firstPartyCookieString != null && firstPartyAPIUrl != null) {
            try {
                // On API 31 (S) and later the cookie is stored as InternalCookie JSON, otherwise
                // as raw HttpCookie JSON. This read must match the format add() writes on the same
                // API level.
                val firstPartyCookie = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    gson.fromJson(firstPartyCookieString, InternalCookie::class.java).toHttpCookie()
                } else {
                    gson.fromJson(firstPartyCookieString, HttpCookie::class.java)
                }
                cookieStore.add(URI.create(firstPartyAPIUrl), firstPartyCookie)
            } catch (e: Exception) {
                // Bad JSON or a bad stored URI is reported here. The stored cookie is then skipped
                // and construction still succeeds.
                AnalyticsApi.getErrorHandler()?.invoke(AnalyticsException(
                        "Failed to add HTTP Cookie $firstPartyCookieString to the store.", e
                ))
            }
        }
    }

    private fun filterCookies(cookies: List<HttpCookie>): List<HttpCookie> {
        val ret = ArrayList<HttpCookie>()
        for (cookie in cookies) {
            // Names are matched case-insensitively. Only "rp" and "rat_v" are dropped.
            if (!("rp".equals(cookie.name, true) ||
                            "rat_v".equals(cookie.name, true))) {
                ret.add(cookie);
            }
        }
        return ret
    }

    /**
     * Adds the specified cookie to the cookie store. If
     * this store already contained a cookie with same name,
     * domain, and path, it is replaced with the new one.
     * The cookie may be rejected silently, according to
     * the cookie policy.
     * In addition, look for specific cookie named 'rp'
     * and store it onto SharedPrefs
     *
     * @param cookie the cookie to be added
     */
    override fun add(uri: URI, cookie: HttpCookie) {
        if (cookie.name.equals("rp", true)) {
            // Each "rp" cookie replaces the stored copy and its URI. apply() writes to disk
            // asynchronously.
            prefs.edit()
                .putString("rp_cookie_URL", uri.toString())
                .putString("rp_cookie", if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) gson.toJson(InternalCookie(cookie)) else gson.toJson(cookie))
                .apply()
        }
        cookieStore.add(uri, cookie)
    }

    /**
     * Identifies and returns a list of cookies for given URI<Any>.
     * If no cookies belongs to URI, the list will be empty.
     *
     * @param uri an URI to find cookies to return
     * @return a list of cookies which is non-null
     */
    override fun get(uri: URI): List<HttpCookie> {
        val baseCookies: List<HttpCookie> = cookieStore.get(uri)
        // When disabled, the baseUrl host still receives every cookie. Only other hosts are
        // filtered.
        return if (enabled || uri.host == host) baseCookies
        else filterCookies(baseCookies)
    }

    /**
     * Removes the specified cookie for a given URI<Any>.
     *
     * @param cookie the cookie to be removed
     * @return `true` if the cookie is identical and has
     * been removed from the store
     */
    override fun remove(uri: URI, cookie: HttpCookie): Boolean {
        // The stored copy is cleared for any "rp" cookie, whatever the uri and whether the wrapped
        // store held it.
        if (cookie.name.equals("rp", true)) {
            prefs.edit()
                .remove("rp_cookie")
                .remove("rp_cookie_URL")
                .apply()
        }
        return cookieStore.remove(uri, cookie)
    }

    /**
     * Removes all of cookies in this store.
     *
     * @return `true` if there is any change to the store
     */
    override fun removeAll(): Boolean {
        // Clears the whole prefs file, so no "rp" cookie is restored on the next start.
        prefs.edit().clear().apply()
        return cookieStore.removeAll()
    }

    /**
     * Sets flag to enable or disable third party cookies
     *
     * @param enable boolean to enable/disable the 3P cookies
     */
    fun setEnabled(enable: Boolean) {
        // Only get() honours this flag. getCookies() and getURIs() are never filtered.
        enabled = enable
    }

    /**
     * Returns all the unexpired cookies.
     *
     * @return all the unexpired cookies
     */
    override fun getCookies(): List<HttpCookie> = cookieStore.cookies

    /**
     * Returns the URIs which have non-expired cookies.
     *
     * @return the URIs which have non-expired cookies
     */
    override fun getURIs(): List<URI> = cookieStore.urIs
}
