package issuelist

import android.view.ViewGroup
import app.api2.PlaningSlotIssueHolder
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The issues recommended to the member on the home: one issue cell each, with its download button.
 */
class RecommendationAdapter : IssueAdapter2() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return PlaningSlotIssueHolder.create(parent, null, activity)
    }
}
