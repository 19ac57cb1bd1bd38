/*
 * Binds a placeholder home row that only shows the content's title and hides its progress bar; it
 * supplies no issue, icon or empty-state view.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Holder for a home content row
 * that shows the content's category title
 * and hides its progress bar once set up.
 */
class TemporaryParentViewHolder private constructor(
    var view: View, activity: FragmentActivity
) : BaseIssueViewHolder<HomeContent>(
    view,
    activity,
    R.dimen.issue_large_thumbnail_width,
    R.dimen.issue_large_thumbnail_height
) {
    private val categoryTitle: TextView = view.findViewById(R.id.new_home_category_name)
    /**
     * Read through the view property, which holds the same View passed to the base class.
     */
    private val progressBar: ProgressBar = this.view.findViewById(R.id.progress_bar)

    override fun clearOriginalView() {
        // Only the title is reset; the progress bar stays hidden once a setup has run, as nothing
        // here makes it visible again.
        categoryTitle.text = ""
    }

    override fun setupOriginalView(homeContent: HomeContent) {
        categoryTitle.text = homeContent.contentTitle
        progressBar.visibility = View.GONE
    }

    override fun setupOriginalEmptyIssueView(t: HomeContent?) {
    }

    override fun initializeIcon(homeContent: HomeContent) {
    }

    override fun listWithoutImage() = true

    /**
     * No Issue is associated with this row, so null is returned.
     */
    override fun toIssue(homeContent: HomeContent): Issue? {
        return null
    }

    companion object {
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            val itemView = getItemView(
                parent,
                R.layout.mvvm_it_temporary_parent
            )
            return TemporaryParentViewHolder(itemView, activity)
        }
    }
}
