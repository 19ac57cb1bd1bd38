/*
 * Shows one category's issues as rows, each backed by a ListMagazineInfo that may carry an issue
 * and a ranking entry. The adapter makes one MagazineInfoHolder per row. It compares rows by issue
 * id and rank. The holder hides the favorite icon and writes the issue's name and date, with the
 * rank in front when there is one.
 */
package issuelist

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.ListMagazineInfo
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The issues of one category of the magazine list, in the order chosen; under the ranking order
 * each row starts with the issue's rank.
 */
class CategoryListAdapter : CornerBackgroundAdapter<ListMagazineInfo>() {

    /**
     * viewType is ignored, so every row gets the same holder, inflated from
     * list_b2b_magazine_item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return MagazineInfoHolder(BaseIssueViewHolder.getItemView(parent, R.layout.list_b2b_magazine_item), activity)
    }

    /**
     * Both the issue id and the rank must match. Two rows without an issue compare equal on id,
     * since null == null. The same issue moving from rank 2 to rank 3 counts as different data.
     */
    override fun isDataEqual(lhs: ListMagazineInfo, rhs: ListMagazineInfo): Boolean {
        return lhs.issue?.id == rhs.issue?.id && lhs.rankingIssue?.rank == rhs.rankingIssue?.rank
    }

    /**
     * The holder uses the middle thumbnail width and height dimensions for the cover.
     */
    private class MagazineInfoHolder(v: View, activity: FragmentActivity) : BaseIssueViewHolder<ListMagazineInfo>(
            v, activity, R.dimen.issue_middle_thumbnail_width, R.dimen.issue_middle_thumbnail_height) {

        private val favoriteIcon: View = v.findViewById(R.id.favorite_icon)
        private val issueNameAndDate: TextView = v.findViewById(R.id.issue_name_and_date)

        /**
         * Only the text is reset here; the favorite icon needs no reset because setupOriginalView
         * hides it on every bind.
         */
        override fun clearOriginalView() {
            issueNameAndDate.text = ""
        }

        override fun setupOriginalView(info: ListMagazineInfo) {
            // The favorite toggle is hidden on every bind, as MagazineItemHolder hides it.
            favoriteIcon.visibility = View.GONE
            // With no issue, the bind stops after hiding the icon and writes no text.
            val issue = info.issue ?: return
            val text = DisplayTextUtil.formatIssueNamePublished(issue.name, issue.publicationDate)
            // The rank is null for rows without a ranking entry, and then the text is shown as
            // formatted. A rank of 3 gives "3 " followed by the formatted name and date.
            val rank = info.rankingIssue?.rank
            issueNameAndDate.text = if (rank == null) text else "$rank $text"
        }

        /**
         * These rows set up no icon.
         */
        override fun initializeIcon(info: ListMagazineInfo) {}

        /**
         * The issue may be null when the row carries none.
         */
        override fun toIssue(info: ListMagazineInfo): Issue? {
            return info.issue
        }
    }
}
