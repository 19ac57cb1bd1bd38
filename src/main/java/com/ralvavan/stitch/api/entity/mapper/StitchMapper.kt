/*
 * Maps a StitchEntity to a StitchModel, copying each field directly except accountId, which
 * becomes an empty string when null.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.StitchModel
import com.ralvavan.stitch.api.entity.StitchEntity

class StitchMapper : EntityMapper<StitchEntity, StitchModel> {

    override fun transform(entity: StitchEntity) =
        StitchModel(
            id = entity.id,
            name = entity.name,
            accountId = entity.accountId.orEmpty(),
            isDefault = entity.isDefault
        )

}
