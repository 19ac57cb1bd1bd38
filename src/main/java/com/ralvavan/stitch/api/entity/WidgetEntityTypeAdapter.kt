package com.ralvavan.stitch.api.entity

/**
 * TypeAdapter to avoid WidgetEntityType.valueOf() failures and return unknown when
 * the type is unknown.
 */
internal class WidgetEntityTypeAdapter {

    /**
     * Never throws on the type field: null, non-string values and unmatched names all become
     * UNKNOWN.
     */
    fun fromJson(value: Any?): WidgetEntityType {
        return if (value != null && value is String) {
            try {
                // valueOf is case-sensitive, so "Banner" maps to UNKNOWN while "banner" matches.
                WidgetEntityType.valueOf(value)
            } catch (e: IllegalArgumentException){
                WidgetEntityType.UNKNOWN
            }
        } else {
            WidgetEntityType.UNKNOWN
        }
    }
}
