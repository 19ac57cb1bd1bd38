/*
 * Binds one magazine issue row with a middle-size thumbnail, whose dimensions are passed to
 * BaseIssueViewHolder. setupOriginalView hides the favorite toggle and writes the issue name with
 * its publication date, and clearOriginalView blanks that text. Both the issue for details and the
 * result of toIssue are the input issue unchanged, and no icon is initialized.
 */
package app.holder.issue

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class MagazineItemHolder private constructor(v: View, activity: FragmentActivity) : BaseIssueViewHolder<Issue>(v, activity, R.dimen.issue_middle_thumbnail_width, R.dimen.issue_middle_thumbnail_height) {
    private val favoriteIcon: ToggleButton
    private val issueNameAndDate: TextView

    init {
        favoriteIcon = v.findViewById<View>(R.id.favorite_icon) as ToggleButton
        issueNameAndDate = v.findViewById<View>(R.id.issue_name_and_date) as TextView
    }

    override fun setupOriginalView(issue: Issue) {
        // Hidden on every bind, so its visibility never depends on what clearOriginalView does.
        favoriteIcon.visibility = View.GONE
        issueNameAndDate.text = DisplayTextUtil.formatIssueNamePublished(issue.name, issue.publicationDate)
    }

    override fun clearOriginalView() {
        issueNameAndDate.text = ""
    }

    override fun getIssueForIssueDetails(issue: Issue?): Issue? {
        return issue
    }

    override fun initializeIcon(issue: Issue) {}

    override fun toIssue(issue: Issue): Issue {
        return issue
    }

    companion object Factory {
        /**
         * The constructor is private, so holders are made only through this factory.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): MagazineItemHolder {
            val v: View = getItemView(parent, R.layout.list_b2b_magazine_item)

            return MagazineItemHolder(v, activity)
        }
    }
}
