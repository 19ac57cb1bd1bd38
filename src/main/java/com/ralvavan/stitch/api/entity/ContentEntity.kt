/*
 * Carries a content width and height, each defaulting to zero when omitted.
 */
package com.ralvavan.stitch.api.entity

data class ContentEntity(val width: Int = 0, val height: Int = 0)
