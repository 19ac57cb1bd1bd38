/*
 * Constants mix lowercase and uppercase names, and mappers look them up in WidgetType by exact
 * name.
 */
package com.ralvavan.stitch.api.entity

enum class WidgetEntityType {
    banner,
    web,
    video,
    stitchView,
    richText,
    CATEGORY,
    TITLE,
    ISSUE,
    STORE_MODEL,
    HTML_WEB,
    VIDEO,
    FEATURED_ITEM,
    VIEW,
    UNKNOWN,
    SUBSCRIPTION
}
