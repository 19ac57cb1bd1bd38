/*
 * Converts video entities into VideoWidgets that carry playback settings, and forwards all other
 * entities to next in the WidgetMapper chain. It is linked fifth, so only entities skipped by the
 * native, rich text, pager and subscription mappers reach it.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.Content
import app.widget2.RenderMode
import app.widget2.VideoWidget
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType

/**
 * Mapper class that transform any [WidgetEntity] video into a [VideoWidget]
 */
class VideoWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {

        // Both the lower-case video and the upper-case VIDEO entity types are accepted, and both
        // become WidgetType.video.
        val videoWidget: Widget? = if (entity.type != null &&
            (entity.type == WidgetEntityType.video || entity.type == WidgetEntityType.VIDEO)
        ) {
            // Render is fixed at Banner. The parallax fields come from parallaxedElement and
            // default to empty when it is absent, while publicProvider, loop, autoPlay and
            // resizable are copied as given.
            VideoWidget(
                id = entity.id,
                type = WidgetType.video,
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
                render = RenderMode.Banner,
                hasParallax = entity.data.hasParallax,
                parallaxedHtml = entity.data.parallaxedElement?.html.orEmpty(),
                parallaxedIds = entity.data.parallaxedElement?.ids.orEmpty(),
                isActive = entity.data.active,
                isCacheable = entity.data.cache,
                publicProvider = entity.data.publicProvider,
                loop = entity.data.loop,
                autoPlay = entity.data.autoPlay,
                resizable = entity.data.resizable
            )
        } else {
            null
        }

        // A null here passes the entity on to the media mapper, which is linked next.
        return videoWidget ?: next?.transform(entity)
    }

}
