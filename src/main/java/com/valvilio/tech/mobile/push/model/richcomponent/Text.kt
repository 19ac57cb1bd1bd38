/*
 * Gson model of a styled text slot: content plus color, background, size and style, with dark-mode
 * variants for color and background.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

internal class Text {
    @SerializedName("background")
    @JvmField
    var background: String? = null
    
    @SerializedName("background_dark_mode")
    @JvmField
    var backgroundDarkMode: String? = null
    
    @SerializedName("color")
    @JvmField
    var color: String? = null
    
    @SerializedName("color_dark_mode")
    @JvmField
    var colorDarkMode: String? = null
    
    @SerializedName("content")
    @JvmField
    var content: String? = null
    
    /**
     * Size and style are raw strings; nothing here checks their format.
     */
    @SerializedName("size")
    @JvmField
    var size: String? = null
    
    @SerializedName("style")
    @JvmField
    var style: String? = null
}
