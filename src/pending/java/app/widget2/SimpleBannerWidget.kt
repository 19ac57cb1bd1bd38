package app.widget2

data class SimpleBannerWidget(
    override val id: Int,
    override val type: WidgetType,
    val hasBackgroundColor: Boolean,
    val backgroundColor: String,
    val hidden: Boolean,
    val sticky: Boolean,
    val extraFields: Map<String, Any>,
    val reference: Any,
    val references: List<Any>,
    val target: WidgetTarget,
    val heights: Map<String, Int>,
    val content: Content,
    val images: List<String>,
    val hasParallax: Boolean,
    val parallaxedElementHtml: String,
    val parallaxedElementIds: List<String>
) : Widget {
    /**
     * Fixed to Banner and declared in the body, so it is left out of the constructor, copy,
     * equals, hashCode, toString and componentN functions.
     */
    val render: RenderMode = RenderMode.Banner
}
