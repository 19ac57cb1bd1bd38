package issuelist

import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

/**
 * Base of the adapters of issue grids and lists whose cells DownloadBannerFragment tells about
 * downloads (through notifyItemChanged); subclasses make the cells.
 */
abstract class IssueAdapter2 : CornerBackgroundAdapter<Issue>() {

    override fun isDataEqual(lhs: Issue, rhs: Issue): Boolean {
        return lhs.id == rhs.id
    }
}
