/*
 * Holds a stitch record; Moshi reads application_id into the nullable accountId and is_default
 * into isDefault.
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.Json

data class StitchEntity(
        val id: Int,
        val name: String,
        @field:Json(name = "application_id") val accountId: String?,
        @field:Json(name = "is_default") val isDefault: Boolean
)
