/*
 * Holds one widget's Widget properties plus a render mode chosen by the caller and the widget's
 * text.
 */
package app.widget2

/**
 * Unlike the fixed-mode widgets, render here is a constructor field, so equality and copy include
 * it.
 */
data class RichTextWidget(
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
    val text: String
): Widget {

}
