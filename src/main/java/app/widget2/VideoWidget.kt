/*
 * Immutable holder for one video widget. It fills the shared Widget properties through its
 * overrides and adds a render mode, parallax data and playback flags. As a data class, its equals,
 * hashCode and copy cover every constructor property, the private ones included.
 */
package app.widget2

data class VideoWidget(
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
    val cache: Boolean,
    private val publicProvider: Boolean,
    private val loop: Boolean,
    private val autoPlay: Boolean,
    private val resizable: Boolean,
) : Widget
