/*
 * Gson model of a media slot: its source, optional dark-mode variants, fallback text styling,
 * placeholder, preload flag and tap action.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

internal class Media {
    @SerializedName("action")
    @JvmField
    var action: Action? = null
    
    @SerializedName("alternative_text")
    @JvmField
    var alternativeText: String? = null
    
    @SerializedName("alternative_text_color")
    @JvmField
    var alternativeTextColor: String? = null
    
    /**
     * Each _dark_mode field parallels a light value; both arrive as raw strings and are not parsed
     * here.
     */
    @SerializedName("alternative_text_color_dark_mode")
    @JvmField
    var alternativeTextColorDarkMode: String? = null
    
    /**
     * Size is a string, not a number, so any unit or format passes through unchanged.
     */
    @SerializedName("alternative_text_size")
    @JvmField
    var alternativeTextSize: String? = null
    
    @SerializedName("background")
    @JvmField
    var background: String? = null
    
    @SerializedName("background_dark_mode")
    @JvmField
    var backgroundDarkMode: String? = null
    
    @SerializedName("placeholder")
    @JvmField
    var placeholder: String? = null
    
    /**
     * Primitive flag that stays false when preload is missing.
     */
    @SerializedName("preload")
    @JvmField
    var preload = false
    
    @SerializedName("source")
    @JvmField
    var source: String? = null
    
    @SerializedName("source_dark_mode")
    @JvmField
    var sourceDarkMode: String? = null
    
    @SerializedName("type")
    @JvmField
    var type: String? = null
}
