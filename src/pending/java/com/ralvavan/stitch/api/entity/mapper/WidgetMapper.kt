package com.ralvavan.stitch.api.entity.mapper

import app.widget2.Widget
import com.ralvavan.stitch.api.entity.WidgetEntity

/**
 * Root class that links all [WidgetMapper] to transform [WidgetEntity] into [Widget].
 *
 * Example:
 * //Link two mappers
 * WidgetMapper.link(FirstWidgetMapper())
 * WidgetMapper.link(SecondWidgetMapper())
 *
 * //Use all mappers in order
 * val widget: Widget? = WidgetMapper ().transform(model)
 */
open class WidgetMapper : EntityMapper<WidgetEntity, Widget> {

    companion object {
        /**
         * Head and tail of a singly linked chain shared by all instances; link appends at the
         * tail.
         */
        var firstMapper: WidgetMapper? = null
        var lastMapper: WidgetMapper? = null

        /**
         * Reading initMappers runs its apply block, so the chain is built when the companion first
         * loads.
         */
        init {
            //Touching the top-level value builds the mapper chain once
            initMappers
        }

        internal fun link(mapper: WidgetMapper) {
            // An empty chain makes the new mapper both head and tail.
            if (lastMapper == null) {
                lastMapper = mapper
                firstMapper = mapper
            } else {
                lastMapper?.next = mapper
                lastMapper = mapper
            }
        }
    }

    /**
     * Set only by link; null marks the end of the chain.
     */
    var next: WidgetMapper? = null

    /**
     * The base instance starts at the head; subclasses override this and call next themselves.
     */
    override fun transform(entity: WidgetEntity): Widget? {
        return firstMapper?.transform(entity)
    }

}

/** Mappers **/
val initMappers: WidgetMapper.Companion = WidgetMapper.Companion.apply {
    // Order matters: the first mapper returning non-null wins, and a rejected rich text or web
    // widget still passes on only if its own mapper returns null.
    link(NativeWidgetMapper())
    link(RichTextWidgetMapper())
    link(PagerWidgetMapper())
    link(SubscriptionWidgetMapper())
    link(VideoWidgetMapper())
    link(MediaWidgetMapper())
    link(BannerWidgetMapper())
    link(ListWidgetMapper())
    link(GridWidgetMapper())
    link(CardWidgetMapper())
}
