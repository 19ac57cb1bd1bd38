/*
 * Gson model for the reserved request_id field; it stays null when the JSON omits it.
 */
package com.valvilio.tech.mobile.push.model

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

internal class PnpReservedParam {
    @SerializedName("request_id")
    @JvmField
    var requestId: String? = null
}
