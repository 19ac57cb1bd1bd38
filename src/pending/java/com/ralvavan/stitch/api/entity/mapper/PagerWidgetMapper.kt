/*
 * Builds a PagerWidget from FEATURED_ITEM entities and otherwise delegates to next, as set by
 * WidgetMapper.link; it sits third in the chain, after the native and rich text mappers.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.Content
import app.widget2.PagerWidget
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType

/**
 * Mapper class that transform a [WidgetEntity]'s object into a [PagerWidget]
 */
class PagerWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        val pagerWidget = if (entity.type == WidgetEntityType.FEATURED_ITEM) {
            // WidgetType.valueOf needs a constant named like the entity type and throws otherwise;
            // absent strings, lists, maps and content fall back to empty values, and target falls
            // back to _self.
            PagerWidget(
                id = entity.id,
                type = WidgetType.valueOf(entity.type.toString()),
                hasBackgroundColor = entity.data.hasBackgroundColor,
                backgroundColor = entity.data.backgroundColor.orEmpty(),
                hidden = entity.data.hidden,
                sticky = entity.data.sticky,
                extraFields = entity.data.extraFields.orEmpty(),
                reference = entity.data.reference ?: "",
                references = entity.data.references.orEmpty(),
                target = entity.data.target ?: WidgetTarget._self,
                heights = entity.data.heights.orEmpty(),
                content = entity.data.content?.run { Content(width, height) } ?: Content(),
                images = entity.data.images.orEmpty()
            )
        } else {
            null
        }

        return pagerWidget ?: next?.transform(entity)
    }

}
