/*
 * Renders the recommended-issues row of the home list: a header with title, icon and show-all link
 * above a horizontal RecyclerView of issues. The activity-scoped RecommendedIssuesViewModel is
 * resolved in init; the first setupOriginalView builds the child adapter, asks the ViewModel to
 * load data only if it holds none yet, and observes its LiveData to hand non-empty lists to the
 * adapter. The adapter field marks completed setup, so later binds of the same holder are no-ops.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.adapter.BaseChildViewAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.RecommendedIssuesViewModel
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class RecommendedParentViewHolder private constructor(
    view: View,
    activity: FragmentActivity
) : BaseIssueViewHolder<HomeContent>(view, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {
    /**
     * Null until the first setupOriginalView; once set, rebinding skips setup, so the header keeps
     * the first content's title and the show-all click keeps the first model.
     */
    private var mBaseChildViewAdapter: BaseChildViewAdapter? = null
    override fun clearOriginalView() {
    }

    override fun initializeIcon(homeContent: HomeContent) {}
    private val mCategoryTitle: TextView
    private val mTitleView: View
    private val mHorizontalRecycleView: View
    private val mContentIconAll: ImageView
    /**
     * Resolved once per holder; because the provider is keyed by the activity, all holders share
     * one instance and its cached list.
     */
    private val mViewModel: RecommendedIssuesViewModel
    private fun initializeView(homeContent: HomeContent) {
        if (mBaseChildViewAdapter == null) {
            // Setup original view
            val childModel = setupModelData(homeContent)
            // The header is set up before the adapter; both use the same HomeContentModel, which
            // the show-all click also passes on.
            setupViews(childModel)
            mBaseChildViewAdapter = BaseChildViewAdapter(childModel)
            mBaseChildViewAdapter!!.setActivity(activity)
            val recyclerView = mHorizontalRecycleView.findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(mHorizontalRecycleView.context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = mBaseChildViewAdapter
        }
    }

    /**
     * Load data into adapter
     */
    private fun loadDataToAdapter() {
        // Fetches only when nothing is cached, so a second holder or a re-created row reuses the
        // activity-scoped result instead of requesting again.
        if (mViewModel.liveData.value == null) {
            mViewModel.getData()
        }
        // A held list is delivered immediately and the observer lives until the activity is
        // destroyed. Null or empty lists, or ones arriving with no adapter, are ignored, so an
        // empty result leaves whatever the adapter already shows.
        mViewModel.liveData.observe(activity, Observer { issues: List<Issue>? ->
            if (issues != null && !issues.isEmpty() && mBaseChildViewAdapter != null) {
                setIssueData(mBaseChildViewAdapter!!, issues)
            }
        })
    }

    private fun setupModelData(homeContent: HomeContent): HomeContentModel {
        return HomeContentModel(
            homeContent.contentId, homeContent.contentType, homeContent.contentTitle,
            homeContent.contentPosition
        )
    }

    private fun setupViews(homeContentModel: HomeContentModel) {
        mCategoryTitle.text = homeContentModel.homeContentTitle
        val showAllView = mTitleView.findViewById<TextView>(R.id.new_home_show_all_text)
        showAllView!!.setOnClickListener {
            MagazineAnalytics.trackHomeContentClick(
                contentType = ConstUtil.ContentType.RECOMMENDATION.type,
                isMore = true
            )
            // Opens the full list through Navigator, passing the activity and this row's model.
            Navigator.getInstance().openAllMagazinesFromHome(
                activity,
                homeContentModel
            )
        }
        mContentIconAll.setImageDrawable(ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.mvvm_ic_recommended))
    }

    /**
     * Setup runs before loadDataToAdapter so the adapter exists when observe delivers a cached
     * value synchronously.
     */
    override fun setupOriginalView(homeContent: HomeContent) {
        if (mBaseChildViewAdapter == null) {
            initializeView(homeContent)
            loadDataToAdapter()
        }
    }

    private fun setIssueData(latestIssuesChildAdapter: BaseChildViewAdapter, issues: List<Issue>) {
        latestIssuesChildAdapter.setData(issues)
    }

    override fun toIssue(homeContent: HomeContent): Issue? {
        return null
    }

    override fun listWithoutImage(): Boolean {
        return true
    }

    override fun setupOriginalEmptyIssueView(t: HomeContent) {}

    companion object {
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            // The private constructor makes this the only way to build the holder; it inflates the
            // same parent layout as the recent-read row.
            val view = getItemView(parent, R.layout.mvvm_it_base_parent)
            return RecommendedParentViewHolder(view, activity)
        }
    }

    // Initialize
    init {
        mCategoryTitle = view.findViewById(R.id.new_home_category_name)
        mTitleView = view.findViewById(R.id.new_back_number_title)
        mHorizontalRecycleView = view.findViewById(R.id.new_back_number_view)
        mContentIconAll = view.findViewById(R.id.new_home_category_icon)
        // Works with any FragmentActivity, unlike the recent-read row, which casts to
        // HomeContentActivity.
        mViewModel = ViewModelProvider(activity).get(RecommendedIssuesViewModel::class.java)
    }
}
