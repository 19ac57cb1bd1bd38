/*
 * Shows one suggestion as styled text that has no image and no issue behind it, using the
 * SpannableString the caller builds.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder.search

import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class ShTitleSuggestionViewHolder private constructor(v : View, activity: FragmentActivity
) : BaseIssueViewHolder<SpannableString>(
    v, activity,
    R.dimen.issue_thumbnail_width,
    R.dimen.issue_thumbnail_height
    ) {
    private val mShSuggestionItemName: TextView = v.findViewById(R.id.sh_suggestion_item_text)

    /**
     * The SpannableString is set directly, so its spans stay in place; turning it into a String
     * first would drop them.
     */
    override fun setupOriginalView(item: SpannableString) {
        mShSuggestionItemName.text = item
    }

    override fun clearOriginalView() {
        // The text is blanked so a recycled row shows nothing old before its next bind.
        mShSuggestionItemName.text = ""
    }

    override fun initializeIcon(item: SpannableString?) {}

    override fun listWithoutImage(): Boolean {
        return true
    }

    override fun toIssue(item: SpannableString): Issue? {
        return null
    }

    companion object {

        /**
         * Builds the holder from the list_it_sh_innput_suggestion layout; the constructor is
         * private.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): ShTitleSuggestionViewHolder {
            return ShTitleSuggestionViewHolder(getItemView(parent, R.layout.list_it_sh_innput_suggestion), activity)
        }
    }
}
