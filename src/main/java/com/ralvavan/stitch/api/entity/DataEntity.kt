/*
 * Describes a widget's data and display settings as a Moshi-annotated data class, where the JSON
 * keys "autoplay" and "autofill" map to autoPlay and autoFill. Nested elements are themselves
 * WidgetEntity values, so one widget's data can hold further widgets.
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.Json
import app.widget2.RenderMode
import app.widget2.WidgetTarget

/**
 * extraFields, backgroundColor, heights and render have no defaults, so every constructor call
 * must pass them, even though each may be null. active must stay declared before loop and autoPlay
 * because a Kotlin default can only read earlier parameters; with active = true and neither given,
 * both become true.
 */
data class DataEntity(
        val hidden: Boolean = false,
        val sticky: Boolean = false,
        val extraFields: Map<String, Any?>?,
        val reference: Any? = "",
        val references: List<Any?>? = listOf(),
        val target: WidgetTarget? = WidgetTarget._self,
        val images: List<String>? = emptyList(),
        val hideSubscribed: Boolean = false,
        val backgroundColor: String?,
        val hasBackgroundColor: Boolean = false,
        val hasParallax: Boolean = false,
        val parallaxedElement: ParallaxedElementEntity? = null,
        val heights: Map<String, Int>?,
        val content: ContentEntity? = ContentEntity(),
        val render: RenderMode?,
        val active: Boolean = false,
        val cache: Boolean = false,
        val publicProvider: Boolean = false,
        // loop and autoPlay default to the value of active
        val loop: Boolean = active,
        @Json(name = "autoplay")
        val autoPlay: Boolean = active,
        val resizable: Boolean = false,
        val label: String? = "",
        @Json(name = "autofill")
        val autoFill: Boolean = false,
        val minNumberOfElements: Int = 10,
        val hasSeeAllButton: Boolean = true,
        val hasLimit: Boolean = true,
        val limit: Int = 0,
        val elements: List<WidgetEntity>? = emptyList(),
        @Json(name = "text")
        val text: String? = ""
)
