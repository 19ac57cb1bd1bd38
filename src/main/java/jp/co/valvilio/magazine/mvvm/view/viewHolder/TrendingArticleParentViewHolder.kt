/*
 * Binds a home-screen row with a category title, a "show all" link and a horizontal list of
 * trending articles. The view model comes from the activity's ViewModelProvider, so every holder
 * in one activity shares the same TrendingArticleViewModel and its cached list. On the first bind,
 * setupOriginalView builds the header and the child RecyclerView. It then starts a fetch if
 * nothing is cached and observes the LiveData, pushing non-empty lists into the child adapter.
 * Later binds only refresh the title.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.PageRankingActivity
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.adapter.TradingArticleChildAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.TrendingArticleViewModel
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The constructor is private, so instances come only from create, which inflates the matching
 * layout.
 */
class TrendingArticleParentViewHolder private constructor(view: View, activity: FragmentActivity) :
    BaseIssueViewHolder<HomeContent>(
        view,
        activity,
        R.dimen.issue_large_thumbnail_width,
        R.dimen.issue_large_thumbnail_height
    ) {
    private val mCategoryTitle: TextView =
        view.findViewById(R.id.new_home_category_name) as TextView
    private val mTitleView: View = view.findViewById(R.id.new_back_number_title)
    private val mHorizontalRecycleView: View = view.findViewById(R.id.new_back_number_view)
    private val mContentIconAll: ImageView = view.findViewById<ImageView>(R.id.new_home_category_icon)
    /**
     * Stays null until the first bind, and its being non-null is what makes later binds skip the
     * one-time setup.
     */
    private var mTrendingArticleChildAdapter: TradingArticleChildAdapter? = null
    /**
     * Assigned in the init block at the end of the class, before any bind can call
     * loadDataToAdapter.
     */
    private val mViewModel: TrendingArticleViewModel

    private fun initializeView(item: HomeContent) {
        // The header is wired before the adapter exists, so the "show all" listener captures this
        // first item's id, title and slot position.
        setupViews(setupModelData(item))
        mTrendingArticleChildAdapter = TradingArticleChildAdapter()
        mTrendingArticleChildAdapter?.setActivity(activity)
        // The RecyclerView is looked up inside the included back-number view rather than the
        // holder's root view.
        val mInformationList: RecyclerView = mHorizontalRecycleView.findViewById(R.id.recycler_view)
        mInformationList.layoutManager =
            LinearLayoutManager(mHorizontalRecycleView.context, LinearLayoutManager.HORIZONTAL, false)
        mInformationList.adapter = mTrendingArticleChildAdapter
    }

    private fun loadDataToAdapter() {
        // A fetch is started only when the shared LiveData holds no value, so rebinding or a
        // second holder reuses the cached list.
        if (mViewModel.liveData.value == null) {
            mViewModel.getData()
        }
        // The observer is tied to the activity's lifecycle. Null or empty lists are skipped, so
        // the adapter keeps whatever rows it last showed.
        mViewModel.liveData.observe(activity, { trendingArticleInfoList ->
            if (trendingArticleInfoList != null && !trendingArticleInfoList.isEmpty() && mTrendingArticleChildAdapter != null) {
                setIssueData(trendingArticleInfoList)
            }
        })
    }

    private fun setupModelData(item: HomeContent): HomeContentModel {
        // Copies four fields into a HomeContentModel, which supplies getPsPlanningSlotPosition for
        // the "show all" extra.
        return HomeContentModel(item.contentId, item.contentType, item.contentTitle, item.contentPosition)
    }

    private fun setupViews(item: HomeContentModel) {
        mCategoryTitle.setText(item.homeContentTitle)
        val showAllView = mTitleView.findViewById(R.id.new_home_show_all_text) as TextView
        showAllView.setOnClickListener {
            val intent = Intent(activity, PageRankingActivity::class.java)
            // The target screen receives a CategoryInfo under the key "index", built from the
            // values captured at setup.
            intent.putExtra(
                "index",
                CategoryInfo(item.homeContentId, item.homeContentTitle, item.getPsPlanningSlotPosition())
            )
            activity.startActivity(intent)
        }
        // The category icon is hidden in this row.
        mContentIconAll.visibility = View.GONE
    }

    // The child list is created and bound only once per holder
    override fun setupOriginalView(item: HomeContent) {
        // A recycled holder keeps its first item's click target, because later binds skip setup
        // once the adapter exists; the title, which clearOriginalView empties, is set on each bind.
        mCategoryTitle.text = item.contentTitle
        if (mTrendingArticleChildAdapter == null) {
            initializeView(item)
            loadDataToAdapter()
        }
    }

    private fun setIssueData(data: List<PageRankingInfo?>?) {
        if (mTrendingArticleChildAdapter != null) {
            mTrendingArticleChildAdapter!!.setData(data)
        }
    }

    override fun clearOriginalView() {
        mCategoryTitle.text = ""
    }

    /**
     * The remaining base hooks are no-ops: there is no icon, no Issue mapping, and
     * listWithoutImage reports the row as image-less.
     */
    override fun initializeIcon(item: HomeContent) {}
    override fun toIssue(item: HomeContent): Issue? {
        return null
    }

    override fun listWithoutImage(): Boolean {
        return true
    }

    override fun setupOriginalEmptyIssueView(item: HomeContent?) {}

    companion object {
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            val view: View = getItemView(parent, R.layout.mvvm_it_trending_parent)
            return TrendingArticleParentViewHolder(view, activity)
        }
    }

    init {
        mViewModel = ViewModelProvider(activity).get(TrendingArticleViewModel::class.java)
    }
}
