/*
 * Holds one home content entry (id, type, title and position) plus planning-slot fields that
 * default to false, false, 0 and an empty string. It moves between components through a Parcel, so
 * writeToParcel and CREATOR must keep the same field order.
 */
package jp.co.valvilio.magazine.model

import android.os.Parcel
import android.os.Parcelable

class HomeContentModel(
    val homeContentId: String,
    val homeContentType: String,
    val homeContentTitle: String,
    private val homeContentPosition: Int,
    val psIsPlaningSlot: Boolean = false,
    val psIsUnderLatest: Boolean = false,
    private val psPlanningSlotPosition: Int = 0,
    val psPlaningSlotId: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Exposes the private slot position read-only; homeContentPosition has no getter and is only
     * carried through the parcel.
     */
    fun getPsPlanningSlotPosition(): Int {
        return psPlanningSlotPosition
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(homeContentId)
        parcel.writeString(homeContentType)
        parcel.writeString(homeContentTitle)
        parcel.writeInt(homeContentPosition)
        // The flags are written as 1 or 0, and createFromParcel turns any nonzero int back into
        // true.
        parcel.writeInt(if (psIsPlaningSlot) 1 else 0)
        parcel.writeInt(if (psIsUnderLatest) 1 else 0)
        parcel.writeInt(psPlanningSlotPosition)
        parcel.writeString(psPlaningSlotId)
    }

    companion object CREATOR : Parcelable.Creator<HomeContentModel> {
        override fun createFromParcel(parcel: Parcel): HomeContentModel {
            return parcel.run {
                HomeContentModel(
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readInt(),
                    readInt() != 0,
                    readInt() != 0,
                    readInt(),
                    readString()!!,
                )
            }
        }

        override fun newArray(size: Int): Array<HomeContentModel?> {
            return arrayOfNulls(size)
        }
    }

}
