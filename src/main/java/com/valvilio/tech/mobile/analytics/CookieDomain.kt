package com.valvilio.tech.mobile.analytics

/**
 * Abstract class which represents the domain in which the cookie will be associated.
 */
abstract class CookieDomain {
    /**
     * The cookie domain.
     */
    abstract fun getDomain(): String?
}
