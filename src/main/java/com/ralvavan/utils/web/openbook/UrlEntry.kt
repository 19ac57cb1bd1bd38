/*
 * Mutable entry record; the short constructor sets url to folder plus name, with zero bytes.
 */
package com.ralvavan.utils.web.openbook

data class UrlEntry(
        var url: String = "",
        var folder: String = "",
        var name: String = "",
        var bytes: Long = 0,
        var equivalence: String = "") {
    constructor(folder: String = "", name: String = "") : this(folder + name, folder, name, 0, "")
}
