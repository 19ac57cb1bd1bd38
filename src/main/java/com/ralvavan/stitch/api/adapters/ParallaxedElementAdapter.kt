/*
 * Turns an untyped map into a ParallaxedElementEntity whose shape follows the map's "type" entry:
 * "image" takes a list of ids, "text/html" takes an HTML string, and null, empty or any other
 * input yields null.
 */
package com.ralvavan.stitch.api.adapters

import com.ralvavan.stitch.api.entity.ParallaxedElementEntity

class ParallaxedElementAdapter {

    fun fromJson(parallaxedElementMap: Map<String, Any?>?): ParallaxedElementEntity? {
        if (parallaxedElementMap == null) {
            return null
        }

        if (parallaxedElementMap.isEmpty()) {
            return null
        }

        // A missing or non-String "type" makes this cast throw instead of returning null.
        val type = parallaxedElementMap["type"] as String

        // Images keep html empty; HTML content goes in html and leaves ids an empty list.
        return when (type) {
            "image" -> {
                val value = parallaxedElementMap["value"] as List<String>
                ParallaxedElementEntity(type = type, ids = value, html = "")
            }
            "text/html" -> {
                val value = parallaxedElementMap["value"] as String
                ParallaxedElementEntity(type = type, ids = listOf(), html = value)
            }

            else -> {
                null
            }
        }
    }
}
