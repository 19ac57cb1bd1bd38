/*
 * Groups two adapters of the same base type. Each builds its rows through a MySearchKeywordHolder
 * factory method and passes the my-page fragment to each holder it creates.
 */
package adapter

import android.view.ViewGroup
import app.api2.MySearchKeywordHolder
import jp.co.valvilio.magazine.fragment.mypage.MyPageFragment
import jp.co.valvilio.magazine.model.ArticleSearchInfo
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The lists of my page's search: the articles found for a keyword, and the saved keywords with
 * their updates.
 */
object MyPageAdapters {

    /**
     * Keeps the fragment so that each result row made by createResultHolder can reach it, along
     * with this adapter.
     */
    class SearchResultAdapter(private val myPageFragment: MyPageFragment) : CornerBackgroundAdapter<ArticleSearchInfo>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
            return MySearchKeywordHolder.createResultHolder(parent, activity, this, myPageFragment)
        }

        override fun isDataEqual(lhs: ArticleSearchInfo, rhs: ArticleSearchInfo): Boolean {
            // Kotlin's == calls equals on the search info, unlike SearchUpdateAdapter, which uses
            // isEqual.
            return lhs == rhs
        }
    }

    /**
     * Has the same shape as SearchResultAdapter, but its rows come from createUpdateHolder and two
     * items match by MySearchInfo.isEqual.
     */
    class SearchUpdateAdapter(private val myPageFragment: MyPageFragment) : CornerBackgroundAdapter<MySearchInfo>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
            return MySearchKeywordHolder.createUpdateHolder(parent, activity, this, myPageFragment)
        }

        override fun isDataEqual(lhs: MySearchInfo, rhs: MySearchInfo): Boolean {
            return lhs.isEqual(rhs)
        }
    }
}
