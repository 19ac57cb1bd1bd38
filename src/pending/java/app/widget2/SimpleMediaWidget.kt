package app.widget2

/**
 * Unlike SimpleBannerWidget, render is a constructor parameter here, so it takes part in equality
 * and copy; active and cache are also compared in equals.
 */
data class SimpleMediaWidget(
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
    val render: RenderMode,
    val hasParallax: Boolean,
    val parallaxedElementHtml: String,
    val parallaxedElementIds: List<String>,
    val active: Boolean,
    val cache: Boolean
) : Widget
