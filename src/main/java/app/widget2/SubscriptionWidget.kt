/*
 * Immutable subscription widget record: the common Widget properties, a render mode, nested child
 * widgets and a hideSubscribed flag.
 */
package app.widget2

/**
 * Equality compares the widgets list element by element, using each child's own equals.
 */
data class SubscriptionWidget(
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
    val widgets: List<Widget>,
    val hideSubscribed: Boolean
) : Widget
