/*
 * Renders the recently-read row of the home list: a header with title, icon and show-all link
 * above a horizontal RecyclerView of issues. The first setupOriginalView call builds the child
 * adapter and then subscribes to RecentReadMagazineViewModel, whose LiveData pushes each issue
 * list through updateData and setIssueData into the adapter. The adapter field doubles as the
 * set-up flag, so later binds of the same holder change nothing. The hosting activity must be a
 * HomeContentActivity.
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
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.adapter.BaseChildViewAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.RecentReadMagazineViewModel
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class RecentReadParentViewHolder private constructor(
    view: View,
    activity: FragmentActivity
) : BaseIssueViewHolder<HomeContent>(view, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {
    var view: View = view
    /**
     * Stays null until the first setupOriginalView; non-null means views, adapter and observer are
     * already in place, so rebinding this holder to another HomeContent keeps the first title and
     * model.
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
     * Builds the header from the content model, then creates the adapter around that same model
     * and attaches it to the row's RecyclerView with a horizontal, non-reversed layout manager.
     */
    private fun initializeView(homeContent: HomeContent) {
        if (mBaseChildViewAdapter == null) {
            // Setup original view
            val childModel = setupModelData(homeContent)
            setupViews(childModel)
            mBaseChildViewAdapter = BaseChildViewAdapter(childModel)
            mBaseChildViewAdapter!!.setActivity(activity)
            val recyclerView = mHorizontalRecycleView.findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(mHorizontalRecycleView.context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = mBaseChildViewAdapter
        }
    }

    private fun loadDataToAdapter(homeContent: HomeContent) {
        // The ViewModel is keyed by the activity, so every holder and the activity share one
        // instance and its data outlives holder recycling; the cast throws ClassCastException
        // under any other activity type. No fetch is started here, so items show only when
        // liveData already holds or later receives a value.
        val homeViewModel = ViewModelProvider(activity as HomeContentActivity).get(RecentReadMagazineViewModel::class.java)
        // With the activity as lifecycle owner, a held value is delivered at once and later values
        // as they change, and the observer is removed when the activity is destroyed, not when
        // this holder is recycled.
        homeViewModel.liveData.observe(activity, Observer { updateData(it) })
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
        // Logs the tap as a recent-read "more" click before calling openMyPageWithTab on the host
        // activity.
        showAllView!!.setOnClickListener {
            MagazineAnalytics.trackHomeContentClick(
                contentType = ConstUtil.ContentType.RECENT_READ.type,
                isMore = true
            )
            (activity as HomeContentActivity).openMyPageWithTab()
        }
        mContentIconAll.setImageDrawable(
            ContextCompat.getDrawable(
                MagazineApplication.getAppContext(),
                R.drawable.mvvm_ic_recent_read
            )
        )
    }

    /**
     * Only the first call does work; view setup runs before the subscription so the adapter exists
     * when observe delivers a held value immediately.
     */
    override fun setupOriginalView(homeContent: HomeContent) {
        if (mBaseChildViewAdapter == null) {
            initializeView(homeContent)
            loadDataToAdapter(homeContent)
        }
    }

    private fun setIssueData(readHistoryIssues: List<Issue>) {
        // Guards against a list arriving before initializeView has created the adapter; with the
        // call order in setupOriginalView the adapter is created first.
        if (mBaseChildViewAdapter != null) {
            mBaseChildViewAdapter!!.setData(readHistoryIssues)
        }
    }

    private fun updateData(readingHistoryList: List<Issue>) {
        setIssueData(readingHistoryList)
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
            // The private constructor makes this the only way to build the holder; the row
            // inflates the same parent layout as the recommended row.
            val view = getItemView(parent, R.layout.mvvm_it_base_parent)
            return RecentReadParentViewHolder(view, activity)
        }
    }

    // Initialize
    init {
        // Runs after the property initializers above, caching the header views and the container
        // that holds the horizontal RecyclerView.
        mCategoryTitle = view.findViewById(R.id.new_home_category_name)
        mTitleView = view.findViewById(R.id.new_back_number_title)
        mHorizontalRecycleView = view.findViewById(R.id.new_back_number_view)
        mContentIconAll = view.findViewById(R.id.new_home_category_icon)
    }
}
