/*
 * Two link targets, spelled like the HTML target attribute values.
 */
package app.widget2

enum class WidgetTarget { _self, _blank }
