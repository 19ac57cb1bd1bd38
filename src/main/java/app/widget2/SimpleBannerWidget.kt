/*
 * Immutable banner widget record holding the common Widget properties plus parallax data, compared
 * and copied by value.
 */
package app.widget2

data class SimpleBannerWidget(
    override val id: Int,
    override val type: WidgetType,
    override val hasBackgroundColor: Boolean,
    override val backgroundColor: String,
    override val hidden: Boolean,
    override val sticky: Boolean,
    override val extraFields: Map<String, Any>,
    override val reference: Any,
    override val references: List<Any>,
    override val target: WidgetTarget,
    override val heights: Map<String, Int>,
    override val content: Content,
    override val images: List<String>,
    val hasParallax: Boolean,
    val parallaxedElementHtml: String,
    val parallaxedElementIds: List<String>
) : Widget {
    /**
     * Body property, so it is always Banner and left out of equals, hashCode, copy and toString.
     */
    val render: RenderMode = RenderMode.Banner
}
