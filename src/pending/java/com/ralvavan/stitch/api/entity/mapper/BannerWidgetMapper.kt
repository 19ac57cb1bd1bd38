/*
 * Builds a BannerWidget from a WidgetEntity whose type is banner, stitchView or STORE_MODEL, or
 * whose render mode is Banner. The type is resolved first, then matched, then copied into
 * WidgetType by name. Absent optional data becomes empty strings, lists and maps, a _self target
 * and Content(0, 0). When no banner is built, the entity is passed to next, and the result is null
 * if next is unset.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.BannerWidget
import app.widget2.Content
import app.widget2.RenderMode
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType

internal class BannerWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        // STORE_MODEL swaps to stitchView before both the match test and the WidgetType lookup, so
        // it is treated exactly like stitchView.
        val finalType = (if (entity.type == WidgetEntityType.STORE_MODEL) WidgetEntityType.stitchView else entity.type)

        val widget2 = if (finalType == WidgetEntityType.banner
                || finalType == WidgetEntityType.stitchView
                || entity.data.render == RenderMode.Banner) {
            // The lookup uses the swapped type's name, so a STORE_MODEL entity ends up as
            // WidgetType.stitchView; any name used here must exist in WidgetType.
            BannerWidget(
                    id = entity.id,
                    type = WidgetType.valueOf(finalType.toString()),
                    hasBackgroundColor = entity.data.hasBackgroundColor,
                    backgroundColor = entity.data.backgroundColor ?: "",
                    hidden = entity.data.hidden,
                    sticky = entity.data.sticky,
                    extraFields = entity.data.extraFields ?: emptyMap(),
                    reference = entity.data.reference ?: "",
                    references = entity.data.references ?: emptyList(),
                    target = entity.data.target ?: WidgetTarget._self,
                    heights = entity.data.heights ?: emptyMap(),
                    content = entity.data.content?.run { Content(width, height) } ?: Content(0, 0),
                    images = entity.data.images ?: emptyList(),
                    hasParallax = entity.data.hasParallax,
                    html = entity.data.parallaxedElement?.html ?: "",
                    ids = entity.data.parallaxedElement?.ids ?: emptyList()
            )
        } else {
            null
        }
        // A built banner wins; otherwise next decides, and without next the result is null.
        return widget2 ?: next?.transform(entity)
    }
}
