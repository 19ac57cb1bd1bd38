/*
 * Copies an HttpCookie into plain fields so it can be written as JSON and read back, and records
 * when the copy was made. The secondary constructor takes the snapshot, and toHttpCookie rebuilds
 * a cookie whose max age is reduced by the whole seconds elapsed since then.
 */
package com.valvilio.tech.mobile.analytics

import android.os.Build
import java.io.Serializable
import java.net.HttpCookie

/**
 * Serializable form of [HttpCookie], used when persisting a cookie as JSON.
 */
data class InternalCookie(
    val domain: String,
    var httpOnly: Boolean?,
    val maxAge: Long,
    val name: String,
    val path: String?,
    val secure: Boolean?,
    val toDiscard: Boolean?,
    val value: String,
    val version: Int,
    val whenCreated: Long,
    val comment: String?,
    val commentURL: String?,
    val portlist: String?
) : Serializable {

    /**
     * whenCreated is the time of this copy, not the cookie's own creation. httpOnly is null below
     * API N, where the constructor does not read isHttpOnly.
     */
    constructor(cookie: HttpCookie) : this(
        cookie.domain,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cookie.isHttpOnly else null,
        cookie.maxAge,
        cookie.name,
        cookie.path,
        cookie.secure,
        cookie.discard,
        cookie.value,
        cookie.version,
        System.currentTimeMillis(),
        cookie.comment,
        cookie.commentURL,
        cookie.portlist
    )

    fun toHttpCookie(): HttpCookie {
        val cookie = HttpCookie(name, value)
        /**
         * Calculates remaining Http Cookie Max Age.
         * See [HttpCookie.setMaxAge] for more information.
         * maxAge: the stored max age
         * whenCreated: time when cookie was created
         * returns the new max age
         */
        val remainingMaxAge = { maxAge: Long, whenCreated: Long ->
            var newMaxAge = maxAge
            if (newMaxAge != -1L) {
                // Elapsed whole seconds since the copy. For example, maxAge 3600 with 600500 ms
                // elapsed gives 600 and a new max age of 3000.
                val timeDiffSeconds = (System.currentTimeMillis() - whenCreated) / 1000L
                // A negative difference, such as after the clock moved back, or an elapsed time
                // beyond maxAge gives 0, while -1 passes through unchanged.
                newMaxAge = if (timeDiffSeconds <= newMaxAge && timeDiffSeconds >= 0) {
                    newMaxAge - timeDiffSeconds
                } else {
                    0L
                }
            }
            newMaxAge
        }
        cookie.domain = domain
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cookie.isHttpOnly = httpOnly ?: false
        }
        cookie.maxAge = remainingMaxAge(maxAge, whenCreated)
        cookie.path = path
        // Null flags, such as those from JSON that lacks them, become false.
        cookie.secure = secure ?: false
        cookie.discard = toDiscard ?: false
        cookie.version = version
        cookie.comment = comment
        cookie.commentURL = commentURL
        cookie.portlist = portlist
        return cookie
    }

    companion object {
        private const val serialVersionUID = -4563260382776545678L
    }
}
