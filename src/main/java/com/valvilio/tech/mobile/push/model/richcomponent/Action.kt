/*
 * Gson model of a tap action: a type string and a uri, each null when absent.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

internal class Action {
    @SerializedName("type")
    @JvmField
    var type: String? = null
    
    @SerializedName("uri")
    @JvmField
    var uri: String? = null
}
