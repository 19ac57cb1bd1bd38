/*
 * Gson root for rich content: a compact banner and an expanded layout, either null when missing.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

internal class Template {
    @SerializedName("banner")
    @JvmField
    var banner: Banner? = null
    
    @SerializedName("extended")
    @JvmField
    var extended: Extended? = null
}
