/*
 * Holds one grid widget's data: every Widget property plus a render mode, autoFill,
 * hasSeeAllButton, minNumberOfElement and a label.
 */
package app.widget2

/**
 * Data class equality, hashing and copy cover all eighteen constructor properties, so two grids
 * that differ only in minNumberOfElement are unequal.
 */
data class GridWidget(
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
        val autoFill: Boolean,
        val hasSeeAllButton: Boolean,
        val minNumberOfElement: Int,
        val label: String

) : Widget
