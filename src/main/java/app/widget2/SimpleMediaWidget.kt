/*
 * Immutable media widget record: the common Widget properties plus a caller-chosen render mode,
 * parallax data and active and cache flags.
 */
package app.widget2

/**
 * Here render is a constructor parameter, so it counts in equality and copy().
 */
data class SimpleMediaWidget(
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
    val render: RenderMode,
    val hasParallax: Boolean,
    val parallaxedElementHtml: String,
    val parallaxedElementIds: List<String>,
    val active: Boolean,
    val cache: Boolean
) : Widget
