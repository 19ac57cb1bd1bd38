/*
 * Holds one widget's Widget properties, with its render mode fixed to Native.
 */
package app.widget2

data class NativeWidget(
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
): Widget {
    /**
     * As a body property it is the same for every instance and is left out of equals, hashCode,
     * toString and copy.
     */
    private val render = RenderMode.Native
}
