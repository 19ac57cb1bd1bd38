/*
 * Creates the item holder for one membership target magazine by inflating
 * mvvm_ms_it_target_magazine_child and passing it, with the activity and the content model, to
 * BaseChildViewHolderOtherItem, which supplies all of the behaviour; the private constructor
 * leaves create as the only way in.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.HomeContentModel

/**
 * Class for: MS target magazine child view holder item
 */
class MsTargetMagazineChildViewHolderItem private constructor(
    v: View,
    activity: FragmentActivity,
    homeContentModel: HomeContentModel,
) : BaseChildViewHolderOtherItem(v, activity, homeContentModel) {

    companion object {
        fun create(
            parent: ViewGroup,
            activity: FragmentActivity,
            homeContentModel: HomeContentModel,
        ): BaseChildViewHolderOtherItem {
            val v = getItemView(parent, R.layout.mvvm_ms_it_target_magazine_child)
            return MsTargetMagazineChildViewHolderItem(v, activity, homeContentModel)
        }
    }
}
