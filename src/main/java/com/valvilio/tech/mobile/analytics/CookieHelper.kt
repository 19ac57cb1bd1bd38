package com.valvilio.tech.mobile.analytics

import android.net.Uri
import android.webkit.CookieManager

/**
 * A helper class for instantiating and updating tracker cookies.
 */
class CookieHelper(private val cookieManager: CookieManager = CookieManager.getInstance()) {

    companion object {
        private val defaultConfig = object : CookieDomain() {
            override fun getDomain(): String {
                return ".cookie-domain.example"
            }
        }
    }

    var config: CookieDomain = defaultConfig
        private set

    /**
     * Wipes out the tracker's "ra_uid" cookie for the given domain.
     */
    fun clearUserCookie(cookieDomain: String?) {
        if (cookieDomain.isNullOrEmpty()) return
        cookieManager.setAcceptCookie(true)
        // An empty value with max-age=0 tells the cookie manager to expire the existing ra_uid
        // cookie at once.
        cookieManager.setCookie(cookieDomain, "ra_uid=;max-age=0")
        cookieManager.flush()
    }

    /**
     * Sets the "ra_uid" cookie on the webview cookie manager.
     */
    fun setUserCookie(cookieDomain: String?, ckp: String?, cka: String?) {
        if (cookieDomain.isNullOrEmpty() || ckp == null || cka == null) return
        // Both ids go into one value that is URI-encoded as a whole, so the ';' and '=' inside it
        // do not split the outer ra_uid cookie.
        val cookieValue = String.format("rat_uid=%s;a_uid=%s", ckp, cka)
        cookieManager.setCookie(cookieDomain, "ra_uid=${Uri.encode(cookieValue)}")
        cookieManager.flush()
    }

    /**
     * Updates the webview cookies.
     */
    fun updateCookies(newConfig: CookieDomain?, trackerDeviceId: String?, adId: String?) {
        // If there has been no identifier created yet, don't save cookies
        if (trackerDeviceId == null) return
        // Fall back to the zero advertising id when none is available
        val advertisingId = if (adId.isNullOrEmpty()) "00000000-0000-0000-0000-000000000000" else adId
        // Check if config is null to determine if we should update the current config
        if (newConfig != null) {
            val existingDomain = config.getDomain()
            // If the new domain is empty or differs from the existing one,
            // then this has to invalidate the cookie on the previous domain
            val newDomain = newConfig.getDomain()
            // The old domain's cookie is cleared when the new domain is empty or differs, so a
            // user id never lingers on a domain that is no longer tracked; an unchanged domain
            // keeps its cookie and is just overwritten below.
            if (newDomain.isNullOrEmpty() || newDomain != existingDomain) {
                clearUserCookie(existingDomain)
            }
            config = newConfig
        }
        val currentDomain = config.getDomain()
        // With no configured domain nothing is set, though the previous domain may still have been
        // cleared above.
        if (!currentDomain.isNullOrEmpty()) {
            setUserCookie(currentDomain, trackerDeviceId, advertisingId)
        }
    }
}
