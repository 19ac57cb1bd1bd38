/*
 * Shows one search keyword with a delete icon. Binding sets the text and a click listener that
 * asks the activity-scoped ShSuggestionViewModel to remove that keyword as a NON_REGISTERED entry.
 * Clearing blanks the text so a recycled row never shows an old keyword.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder.search

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel
import jp.co.valvilio.magazine.provider.SearchKeywordType
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * ViewHolder for a single search suggestion keyword with a delete button.
 */
class ShSuggestionViewHolder private constructor(v : View, activity: FragmentActivity
) : BaseIssueViewHolder<MySearchInfo>(
    v, activity,
    R.dimen.issue_thumbnail_width,
    R.dimen.issue_thumbnail_height
    ) {

    private val mShSuggestionItemName: TextView = v.findViewById(R.id.sh_suggestion_item_text)
    private val mShSuggestionDeleteItemBtn: ImageView = v.findViewById(R.id.sh_suggestion_delete_item)
    /**
     * Activity-scoped, so every suggestion row in the activity talks to the same ViewModel.
     */
    private val mShSuggestionViewModel: ShSuggestionViewModel = ViewModelProvider(activity).get(ShSuggestionViewModel::class.java)


    override fun setupOriginalView(item: MySearchInfo) {
        mShSuggestionItemName.text = item.keyword
        // The listener is replaced on each bind, so it always acts on the row's current content.
        mShSuggestionDeleteItemBtn.setOnClickListener {
            // -1 is RecyclerView.NO_POSITION: the holder is no longer tied to an adapter item, for
            // example after that item was removed, so the tap is ignored.
            if (adapterPosition != -1) {
                // The keyword is taken from the text on screen rather than from the captured item,
                // so what gets deleted matches what the user sees.
                mShSuggestionViewModel.removeKeyword(mShSuggestionItemName.text.toString(), SearchKeywordType.NON_REGISTERED)
            }
        }
    }

    override fun clearOriginalView() {
        mShSuggestionItemName.text = ""
    }

    override fun initializeIcon(item: MySearchInfo?) {}

    override fun listWithoutImage(): Boolean {
        return true
    }

    override fun toIssue(item: MySearchInfo): Issue? {
        return null
    }

    companion object {

        /**
         * The private constructor means holders are made only here, from the list_it_sh_suggestion
         * layout.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): ShSuggestionViewHolder {
            val view = getItemView(parent, R.layout.list_it_sh_suggestion)
            return ShSuggestionViewHolder(view, activity)
        }
    }
}
