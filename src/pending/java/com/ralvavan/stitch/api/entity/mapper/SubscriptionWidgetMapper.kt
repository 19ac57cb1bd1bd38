/*
 * Maps SUBSCRIPTION entities to SubscriptionWidgets, including their nested elements, and hands
 * other entities to next in the WidgetMapper chain.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.Content
import app.widget2.RenderMode
import app.widget2.SubscriptionWidget
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType

/**
 * Mapper class that transform a [WidgetEntity]'s object into a [SubscriptionWidget]
 */
class SubscriptionWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        val subscriptionWidget = if (entity.type == WidgetEntityType.SUBSCRIPTION) {
            // render defaults to RenderMode.Unknown when absent. The nested elements go to a fresh
            // WidgetMapper, whose transform begins at firstMapper, the head of the chain, rather
            // than at this mapper's next. WidgetType.valueOf throws if no constant matches the
            // entity type's name.
            SubscriptionWidget(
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
                images = entity.data.images.orEmpty(),
                render = entity.data.render ?: RenderMode.Unknown,
                subscribedElements = WidgetMapper().transform(entity.data.elements),
                hideSubscribed = entity.data.hideSubscribed

            )
        } else {
            null
        }

        return subscriptionWidget ?: next?.transform(entity)
    }

}
