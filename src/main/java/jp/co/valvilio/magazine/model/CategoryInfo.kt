/*
 * Carries one category between Android components as a Parcelable. writeToParcel writes the id,
 * name and slot position in that order, and the Parcel constructor used by CREATOR reads them back
 * in the same order, so the two sides must change together.
 */
package jp.co.valvilio.magazine.model

import android.os.Parcel
import android.os.Parcelable

/**
 * カテゴリー専用モデルクラス
 */
class CategoryInfo(
    val categoryId: String,
    val categoryName: String,
    val planningSlotPos: Int
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CategoryInfo> {
        override fun createFromParcel(parcel: Parcel): CategoryInfo {
            return CategoryInfo(parcel)
        }

        override fun newArray(size: Int): Array<CategoryInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each !! throws if a null string is read from the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(categoryName)
        parcel.writeInt(planningSlotPos)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun hasAllCategoryKeys(): Boolean =
        categoryId == "-1"

    override fun toString(): String {
        return "CategoryInfo(categoryId='$categoryId', categoryName='$categoryName', planningSlotPos=$planningSlotPos)"
    }

}
