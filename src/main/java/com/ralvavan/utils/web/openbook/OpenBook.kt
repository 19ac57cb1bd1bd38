/*
 * Gives a roster's total byte count and its book data items.
 */
package com.ralvavan.utils.web.openbook

data class OpenBook(val totalBytes: Long, val openBookDataList: List<OpenBookData>)
