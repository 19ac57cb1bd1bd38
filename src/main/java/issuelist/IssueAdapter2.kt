package issuelist

import app.api2.PlaningSlotIssueHolder
import jp.co.valvilio.magazine.fragment.home.HomeCategoryAdapter
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Base of the adapters of issue grids and lists whose cells DownloadBannerFragment tells about
 * downloads (through notifyItemChanged); subclasses make the cells. An issue cell with a download
 * button takes the payloads as the home rows' cells do; other cells are bound again whole.
 */
abstract class IssueAdapter2 : CornerBackgroundAdapter<Issue>() {

    override fun isDataEqual(lhs: Issue, rhs: Issue): Boolean {
        return lhs.id == rhs.id
    }

    override fun onBindViewHolder(holder: BaseIssueViewHolder<*>, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty() || holder !is PlaningSlotIssueHolder) {
            onBindViewHolder(holder, position)
        } else {
            HomeCategoryAdapter.bindPayloads(holder, payloads)
        }
    }
}
