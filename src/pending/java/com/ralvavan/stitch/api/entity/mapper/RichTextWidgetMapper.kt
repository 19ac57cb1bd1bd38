/*
 * Produces a RichTextWidget for richText entities whose text is a non-blank String, and forwards
 * everything else to next in the WidgetMapper chain. Being second in the chain, it sees every
 * entity the native mapper did not claim.
 */
package com.ralvavan.stitch.api.entity.mapper

import android.util.Log
import app.widget2.Content
import app.widget2.RenderMode
import app.widget2.RichTextWidget
import app.widget2.Widget
import app.widget2.WidgetTarget
import app.widget2.WidgetType
import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.utils.Logger
import com.ralvavan.utils.LoggerInterface

/**
 * Mapper class that transform a [WidgetEntity]'s object into a [RichTextWidget]
 */
class RichTextWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        // Runs before the type check, so it logs the type of every entity reaching this mapper,
        // not just rich text ones.
        Log.d("RichTextWidgetMapper", "entity.type: ${entity.type}")
        val richTextWidget = if (entity.type == WidgetEntityType.richText) {
            //Text must be present and not blank
            if (entity.data.text is String && !entity.data.text.isNullOrBlank()) {
                // Heights, content and images are forced empty whatever the entity data holds, and
                // render is always RichText; the smart cast from the check above lets text be
                // passed as a String.
                RichTextWidget(
                    id = entity.id,
                    type = WidgetType.richText,
                    hasBackgroundColor = entity.data.hasBackgroundColor,
                    backgroundColor = entity.data.backgroundColor.orEmpty(),
                    hidden = entity.data.hidden,
                    sticky = entity.data.sticky,
                    extraFields = entity.data.extraFields.orEmpty(),
                    reference = entity.data.reference ?: "",
                    references = entity.data.references.orEmpty(),
                    target = entity.data.target ?: WidgetTarget._self,
                    heights = emptyMap(),
                    content = Content(),
                    images = emptyList(),
                    render = RenderMode.RichText,
                    text = entity.data.text
                )


            } else {
                Logger.getInstance().log(
                    LoggerInterface.Priority.INFO,
                    "RichTextWidgetMapper",
                    "Widget RichText (id: ${entity.id}) has been ignored due to empty text."
                )
                // For example, text made only of spaces fails isNullOrBlank, is logged, and then
                // falls through to the pager and later mappers.
                null
            }
        } else {
            null
        }

        return richTextWidget ?: next?.transform(entity)
    }

}
