/*
 * Turns web-type widget entities into SimpleMediaWidgets rendered as banners, acting as one link
 * in the WidgetMapper chain. An entity of either HTML_WEB or web type is built only when its
 * reference is a String for which u_2.m returns non-null; otherwise it is logged and skipped.
 * Anything this mapper does not produce, including a skipped web entity, is handed to next, which
 * WidgetMapper.link sets.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.Content
import app.widget2.RenderMode
import app.widget2.SimpleMediaWidget
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.utils.Logger
import com.ralvavan.utils.LoggerInterface
import okhttp3.u_2

/**
 * Mapper class that transform any [WidgetEntity] with web type into a [Widget]
 */
class MediaWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {

        // Both entity types map to the single WidgetType.web, and render is always Banner; missing
        // optional strings and collections default to empty, and target defaults to _self.
        val webWidget: Widget? = if (entity.type == WidgetEntityType.HTML_WEB
            || entity.type == WidgetEntityType.web
        ) {
            //Reference must be a String accepted by the okhttp parser
            if ((entity.data.reference as? String)?.let { u_2.m(it) } != null) {
                SimpleMediaWidget(
                    id = entity.id,
                    type = WidgetType.web,
                    hasBackgroundColor = entity.data.hasBackgroundColor,
                    backgroundColor = entity.data.backgroundColor.orEmpty(),
                    hidden = entity.data.hidden,
                    sticky = entity.data.sticky,
                    extraFields = entity.data.extraFields.orEmpty(),
                    reference = entity.data.reference,
                    references = entity.data.references.orEmpty(),
                    target = entity.data.target ?: WidgetTarget._self,
                    heights = entity.data.heights.orEmpty(),
                    content = entity.data.content?.run { Content(width, height) } ?: Content(),
                    images = entity.data.images.orEmpty(),
                    render = RenderMode.Banner,
                    hasParallax = entity.data.hasParallax,
                    parallaxedHtml = entity.data.parallaxedElement?.html.orEmpty(),
                    parallaxedIds = entity.data.parallaxedElement?.ids.orEmpty(),
                    isActive = entity.data.active,
                    isCacheable = entity.data.cache
                )
            } else {
                Logger.getInstance().log(
                    LoggerInterface.Priority.INFO,
                    "MediaWidgetMapper",
                    "Widget web (id: ${entity.id}) has been ignored due to empty reference."
                )
                // Returning null here does not end the mapping: the fall-through below still
                // offers the entity to the mappers linked after this one.
                null
            }
        } else {
            null
        }

        // When next is null, as it is for the last linked mapper, the whole chain yields null.
        return webWidget ?: next?.transform(entity)
    }

}
