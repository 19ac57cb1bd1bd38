/*
 * Holds one card widget's data: every Widget property plus a render mode and a label.
 */
package app.widget2

/**
 * As a data class, equals, hashCode, toString and copy cover all fifteen constructor properties,
 * including render and label.
 */
data class CardWidget(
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
        val label: String
) : Widget
