package jp.co.valvilio.magazine.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Model for PlaningSlot.
 *
 * @param categoryInfo it is model of under category/latest, It has title of under category/latest and list of items
 * @param isPlaningSlot true if this slot is planing slot
 * @param isUnderLatest true if this planing slot is under latest slot, false if this planing slot is under category
 * @param slotPosition position of this planing slot item.
 */
@Parcelize
class PlaningSlotModel(
    val categoryInfo: CategoryInfo,
    val isPlaningSlot: Boolean,
    val isUnderLatest: Boolean,
    val slotPosition: Int,
    val slotId: String
) : Parcelable
