/*
 * Describes a parallaxed element by type; ids and html default to empty.
 */
package com.ralvavan.stitch.api.entity

data class ParallaxedElementEntity(
        val type:String,
        val ids:List<String> = emptyList(),
        val html:String = ""
)
