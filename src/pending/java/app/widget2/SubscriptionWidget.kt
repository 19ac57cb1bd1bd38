package app.widget2

/**
 * Holds nested widgets; equals and hashCode recurse through the widgets list, so cost grows with
 * its depth.
 */
data class SubscriptionWidget(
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
    val widgets: List<Widget>,
    val hideSubscribed: Boolean
) : Widget
