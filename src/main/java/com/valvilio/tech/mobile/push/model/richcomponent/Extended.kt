/*
 * Gson model of the expanded template, a superset of Banner that adds up to three buttons, a
 * layout string and a second media slot.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

internal class Extended {
    /**
     * Buttons occupy fixed numbered slots rather than a list, so absent ones stay null.
     */
    @SerializedName("button_01")
    @JvmField
    var button01: Button? = null
    
    @SerializedName("button_02")
    @JvmField
    var button02: Button? = null
    
    @SerializedName("button_03")
    @JvmField
    var button03: Button? = null
    
    /**
     * The layout is kept as a raw string.
     */
    @SerializedName("button_layout")
    @JvmField
    var buttonLayout: String? = null
    
    @SerializedName("id")
    @JvmField
    var id: String? = null
    
    @SerializedName("media_01")
    @JvmField
    var media01: Media? = null
    
    @SerializedName("media_02")
    @JvmField
    var media02: Media? = null
    
    @SerializedName("text_01")
    @JvmField
    var text01: Text? = null
    
    @SerializedName("text_02")
    @JvmField
    var text02: Text? = null
}
