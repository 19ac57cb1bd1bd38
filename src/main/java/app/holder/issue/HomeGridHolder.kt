package app.holder.issue

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Base of the issue cells of the home grids: the issue's cover, and its name and publication date
 * under it. Each subclass tells the category its cells belong to and its own holder class.
 * The cell holders of the B2B home extend it.
 */
abstract class HomeGridHolder(itemView: View, activity: FragmentActivity) : BaseIssueViewHolder<Issue>(
        itemView, activity, R.dimen.issue_middle_thumbnail_width, R.dimen.issue_middle_thumbnail_height) {

    private val issueNameAndDate: TextView? = itemView.findViewById(R.id.issue_name_and_date)

    abstract fun getCategoryInfo(): CategoryInfo?

    abstract fun getHolderClass(): Class<*>

    override fun clearOriginalView() {
        issueNameAndDate?.text = ""
    }

    override fun setupOriginalView(issue: Issue) {
        issueNameAndDate?.text = DisplayTextUtil.formatIssueNamePublished(issue.name, issue.publicationDate)
    }

    override fun initializeIcon(issue: Issue) {
        initializeIcon(issue, null)
    }

    /**
     * The cell's icon; none unless a subclass draws one.
     */
    open fun initializeIcon(issue: Issue, isClicked: Boolean?) {}

    override fun toIssue(issue: Issue): Issue {
        return issue
    }
}
