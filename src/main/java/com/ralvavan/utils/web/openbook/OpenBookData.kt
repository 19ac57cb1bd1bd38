/*
 * Describes one roster item, whose entries parse rewrites in place.
 */
package com.ralvavan.utils.web.openbook

data class OpenBookData(var id: String, var group: String, var version: String, var entries: List<UrlEntry>)
