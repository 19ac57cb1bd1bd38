package issuelist

import android.view.ViewGroup
import app.api2.PlaningSlotIssueHolder
import jp.co.valvilio.magazine.model.PlaningSlotModel
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The issues of all magazines of a category or of a planning slot: one issue cell each, tracked
 * as the slot's when a slot is set.
 */
class AllMagazineCategoryAdapter : IssueAdapter2() {

    private var planingSlotModel: PlaningSlotModel? = null

    fun setParams(planingSlotModel: PlaningSlotModel?): AllMagazineCategoryAdapter {
        this.planingSlotModel = planingSlotModel
        return this
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return PlaningSlotIssueHolder.create(parent, planingSlotModel, activity)
    }
}
