/*
 * Widget kinds mix upper and lower case, so valueOf lookups must match case exactly.
 */
package app.widget2

enum class WidgetType {
    CATEGORY,
    FEATURED_ITEM,
    web,
    ISSUE,
    VIEW,
    stitchView,
    TITLE,
    UNKNOWN,
    video,
    SUBSCRIPTION,
    banner,
    richText,
}
