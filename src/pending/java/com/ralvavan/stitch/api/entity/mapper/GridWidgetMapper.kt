/*
 * Builds a SourceSeedProvider for entities rendered as Grid with a set type; anything else goes to
 * next. Shared fields get the same defaults as the other mappers, with a default Content and an
 * empty label, while grid-only settings are copied straight through.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.Content
import app.widget2.RenderMode
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import widget.SourceSeedProvider
import com.ralvavan.stitch.api.entity.WidgetEntity

internal class GridWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        // Both the Grid render mode and a non-null type are required before the WidgetType name
        // lookup runs.
        val widget2 = if (entity.data.render == RenderMode.Grid && entity.type != null) {
            // autoFill, hasSeeAllButton and minNumberOfElements are passed through with no
            // fallback, unlike the nullable fields above them.
            SourceSeedProvider(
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
                    autoFill = entity.data.autoFill,
                    hasSeeAllButton = entity.data.hasSeeAllButton,
                    minNumberOfElements = entity.data.minNumberOfElements,
                    label = entity.data.label ?: ""
            )
        } else {
            null
        }

        // A built grid is returned; otherwise next decides, and without next the result is null.
        return widget2 ?: next?.transform(entity)
    }

}
