/*
 * Feeds the base adapter one saved-keyword holder per row and compares saved searches with
 * MySearchInfo.isEqual.
 */
package adapter

import android.view.ViewGroup
import app.api2.MySearchKeywordHolder
import jp.co.valvilio.magazine.fragment.mypage.MyPageFragment
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The saved search keywords of my page's search home.
 */
class MySearchAdapter(private val myPageFragment: MyPageFragment) : CornerBackgroundAdapter<MySearchInfo>() {

    /**
     * Unlike the result and update factories, createSaveHolder is not handed this adapter: it gets
     * only the parent, the activity and the fragment.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return MySearchKeywordHolder.createSaveHolder(parent, activity, myPageFragment)
    }

    override fun isDataEqual(lhs: MySearchInfo, rhs: MySearchInfo): Boolean {
        return lhs.isEqual(rhs)
    }
}
