package app.widget2

/**
 * A widget of a stitch page, as the widget mappers build it: the fields that every kind shares.
 */
interface Widget {
    val id: Int
    val type: WidgetType
    val hasBackgroundColor: Boolean
    val backgroundColor: String
    val hidden: Boolean
    val sticky: Boolean
    val extraFields: Map<String, Any>
    val reference: Any
    val references: List<Any>
    val target: WidgetTarget
    val heights: Map<String, Int>
    val content: Content
    val images: List<String>
}
