/*
 * Push API exception carrying an error code plus the HTTP request and response, both skipped by
 * Java serialization.
 */
package com.valvilio.tech.mobile.push.api

import okhttp3.Request
import okhttp3.Response

internal class PnpException(private val errorCode: String,
                            override val message: String,
                            @field:kotlin.jvm.Transient private val request: Request? = null,
                            @field:kotlin.jvm.Transient private val response: Response? = null,
                            cause: Throwable? = null) : Exception() {
    init {
        // Exception() sets no cause, so one is attached only when given.
        cause?.let {
            initCause(cause)
        }
    }

    override fun toString() = "${super.toString()}, Code: $errorCode"
}
