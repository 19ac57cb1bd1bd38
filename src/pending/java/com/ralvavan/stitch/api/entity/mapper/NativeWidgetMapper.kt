/*
 * Builds a NativeWidget from VIEW-type entities and passes every other entity to the next mapper
 * in the WidgetMapper chain. NativeWidgetMapper is linked first, so every entity handled by the
 * chain reaches this check before any other mapper sees it.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.Content
import app.widget2.NativeWidget
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType

/**
 * Mapper class that transform a [WidgetEntity]'s object into a [NativeWidget]
 */
class NativeWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        val nativeWidget = if (entity.type == WidgetEntityType.VIEW) {
            // The widget type comes from the string form of the entity type through
            // WidgetType.valueOf, which throws if no constant has that name; a null reference
            // becomes an empty string.
            NativeWidget(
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

        return nativeWidget ?: next?.transform(entity)
    }

}
