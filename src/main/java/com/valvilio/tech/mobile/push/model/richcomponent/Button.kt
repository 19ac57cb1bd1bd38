/*
 * Gson model of a template button: action, color, label, style and visibility.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

internal class Button {
    @SerializedName("action")
    @JvmField
    var action: Action? = null
    
    @SerializedName("color")
    @JvmField
    var color: String? = null
    
    /**
     * Initialised false, so a button stays hidden unless the JSON sets visible to true.
     */
    @SerializedName("visible")
    @JvmField
    var isVisible = false
    
    @SerializedName("label")
    @JvmField
    var label: String? = null
    
    @SerializedName("style")
    @JvmField
    var style: String? = null
}
