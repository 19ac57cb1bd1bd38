package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Will be used as an CookieHandler internally.
 */
class RpCookieManager(baseUrl: String, context: Context, cookieHandler: CookieHandler? = CookieHandler.getDefault())
    : CookieManager(CookieResult((cookieHandler as? CookieManager ?: CookieManager()).cookieStore,
        baseUrl, context), CookiePolicy.ACCEPT_ORIGINAL_SERVER)
