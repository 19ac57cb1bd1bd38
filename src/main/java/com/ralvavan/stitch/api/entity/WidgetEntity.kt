/*
 * Holds one parsed widget; type defaults to UNKNOWN but may be null, and localized_store_front_id
 * fills localizedStitchId.
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.Json

data class WidgetEntity(
        val id: Int,
        val type: WidgetEntityType? = WidgetEntityType.UNKNOWN,
        val index: Int,
        @field:Json(name = "localized_store_front_id") val localizedStitchId: Long,
        val data: DataEntity
)
