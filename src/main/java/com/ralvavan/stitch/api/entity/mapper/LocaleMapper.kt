/*
 * Converts a LocaleEntity into a widget2 Locale by copying its id and locale value.
 */
package com.ralvavan.stitch.api.entity.mapper

import app.widget2.Locale as Locale2
import com.ralvavan.stitch.api.entity.LocaleEntity

class LocaleMapper : EntityMapper<LocaleEntity, Locale2> {

    override fun transform(entity: LocaleEntity): Locale2 {
        return Locale2(entity.id, entity.locale)
    }

}
