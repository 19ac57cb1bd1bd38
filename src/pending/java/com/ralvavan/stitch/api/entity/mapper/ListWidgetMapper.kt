/*
 * Builds a ListWidget for entities rendered as List with a set type, and defers to next otherwise.
 * Shared fields take the usual defaults of empty values, a _self target, a default Content and an
 * empty label.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.Content
import app.widget2.ListWidget
import app.widget2.RenderMode
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import com.ralvavan.stitch.api.entity.WidgetEntity

internal class ListWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        // A null type skips this mapper even when render is List, since the WidgetType name lookup
        // needs a type.
        val widget2 = if (entity.data.render == RenderMode.List && entity.type != null) {
            // hasSeeAllButton, hasLimit and limit are copied unchanged, unlike the fields that get
            // fallbacks.
            ListWidget(
                    id = entity.id,
                    type = WidgetType.valueOf(entity.type.toString()),
                    hasBackgroundColor = entity.data.hasBackgroundColor,
                    backgroundColor = entity.data.backgroundColor ?: "",
                    hidden = entity.data.hidden,
                    sticky = entity.data.sticky,
                    extraFields = entity.data.extraFields ?: emptyMap(),
                    reference = entity.data.reference ?: "",
                    references = entity.data.references ?: emptyList(),
                    target = entity.data.target ?: WidgetTarget._self,
                    heights = entity.data.heights ?: emptyMap(),
                    content = entity.data.content?.run { Content(width, height) } ?: Content(),
                    images = entity.data.images ?: emptyList(),
                    render = entity.data.render,
                    hasSeeAllButton = entity.data.hasSeeAllButton,
                    hasLimit = entity.data.hasLimit,
                    limit = entity.data.limit,
                    label = entity.data.label ?: ""
            )
        } else {
            null
        }
        // Returns the list widget, else next's result, else null when next is unset.
        return widget2 ?: next?.transform(entity)
    }
}
