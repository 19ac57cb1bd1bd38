/*
 * Pairs a numeric id with a locale string, both required.
 */
package com.ralvavan.stitch.api.entity

data class LocaleEntity(val id: Int,
                        val locale: String)
