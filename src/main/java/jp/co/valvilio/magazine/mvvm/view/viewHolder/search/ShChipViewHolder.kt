/*
 * Binds a keyword chip for two kinds of search suggestion: saved searches (MySearchInfo) and
 * trending words (TrendWord). On bind, the runtime type of data selects the keyword and the
 * analytics tracking id. On tap, the keyword goes to the hosting ShBaseParentFragment with "page"
 * and a flag that is true only for saved searches, and the click is then tracked through
 * MagazineAnalytics. Data of any other type gives a chip with empty text whose tap sends empty
 * strings.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder.search

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.activity.SearchActivity
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.mvvm.model.response.TrendWord
import jp.co.valvilio.magazine.mvvm.view.fragment.ShBaseParentFragment
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class ShChipViewHolder private constructor(view: View, activity: FragmentActivity) :
    BaseIssueViewHolder<Any>(view, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {
    var view: View
    private val mChipView: TextView

    init {
        this.view = view
        mChipView = view.findViewById(R.id.sh_chip_textview)
    }

    protected override fun setupOriginalView(data: Any) {
        // Both stay empty when data is neither MySearchInfo nor TrendWord.
        var trackingId = ""
        var keyword = ""
        if (data is MySearchInfo) {
            trackingId = ConstUtil.ParamKeys.MI_SEARCH.id
            keyword = data.keyword
        } else if (data is TrendWord) {
            trackingId = ConstUtil.ParamKeys.TREND.id
            keyword = data.keyword
        }
        mChipView.setText(keyword)
        // Copying into vals fixes the values captured by the click listener for this bind.
        val finalKeyword: String = keyword
        val finalTrackingId: String = trackingId
        mChipView.setOnClickListener(View.OnClickListener {
            // HomeContentActivity is reached through getCurrentFragment, while SearchActivity is
            // reached through the fragment in its search_fragment container, after a type check.
            if (activity is HomeContentActivity) {
                val fragment = (activity as HomeContentActivity).getCurrentFragment() as ShBaseParentFragment
                fragment.onKeywordSelect(finalKeyword, "page", data is MySearchInfo)
            } else if (activity is SearchActivity) {
                val fragment = (activity as SearchActivity).supportFragmentManager.findFragmentById(R.id.search_fragment)
                if (fragment is ShBaseParentFragment) {
                    fragment.onKeywordSelect(
                        finalKeyword,
                        "page",
                        data is MySearchInfo
                    )
                }
            }
            // Tracking runs after the keyword is forwarded and for any activity type, always with
            // false as the third argument.
            MagazineAnalytics.trackKeywordClick(finalTrackingId, finalKeyword, false)
        })
    }

    override fun clearOriginalView() {}
    override fun initializeIcon(item: Any) {}
    override fun toIssue(item: Any): Issue? {
        return null
    }

    protected override fun listWithoutImage(): Boolean {
        return true
    }

    /**
     * Chips have no empty-issue state to show.
     */
    override fun setupOriginalEmptyIssueView(item: Any) {}

    companion object {
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            val view: View = getItemView(parent, R.layout.mvvm_sh_chip_child)
            return ShChipViewHolder(view, activity)
        }
    }
}
