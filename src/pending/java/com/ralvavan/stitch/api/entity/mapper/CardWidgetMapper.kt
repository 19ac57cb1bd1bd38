/*
 * Builds a CellInfoRecord when the render mode is Card and the type is set; otherwise the entity
 * goes to next. The type crosses into WidgetType by enum name, the render mode is copied as is,
 * and missing optional data falls back to empty strings, lists and maps, a _self target, a default
 * Content and an empty label.
 */
package com.ralvavan.stitch.api.entity.mapper

import widget.CellInfoRecord
import app.widget2.Content
import app.widget2.RenderMode
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import com.ralvavan.stitch.api.entity.WidgetEntity

internal class CardWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        // Checking type for null keeps the WidgetType lookup from working on an absent type.
        val widget2 = if (entity.data.render == RenderMode.Card && entity.type != null) {
            CellInfoRecord(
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
                    label = entity.data.label ?: ""
            )
        } else {
            null
        }
        // Returns the card, else whatever next produces, else null when next is absent.
        return widget2 ?: next?.transform(entity)
    }
}
