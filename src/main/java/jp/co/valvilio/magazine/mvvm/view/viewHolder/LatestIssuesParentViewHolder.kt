/*
 * Builds the home-screen row for the latest issues: a header with the content title, a calendar
 * icon and a "show all" link, above a horizontal list of issues. setupOriginalView does its work
 * only while no adapter exists, so initializeView builds the adapter and list once and
 * loadDataToAdapter then wires them to an activity-scoped view model. That method requests data
 * only when the view model holds none, and pushes each non-empty list it emits into the adapter.
 * The empty-issue, icon and clear hooks do nothing, and toIssue always returns null.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.adapter.BaseChildViewAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.LatestIssuesViewModel
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Class for: Latest issues parent view holder
 */
class LatestIssuesParentViewHolder private constructor(view: View, activity: FragmentActivity) :
    BaseIssueViewHolder<HomeContent>(view, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height)  {

    /**
     * Null until the first setupOriginalView call and used as the "already built" flag, so
     * rebinding the holder to another HomeContent keeps the first content's title, link target and
     * list.
     */
    private var mBaseChildViewAdapter: BaseChildViewAdapter? = null
    var view: View = view

    private val mCategoryTitle: TextView = view.findViewById(R.id.new_home_category_name)

    private val mTitleView: View = view.findViewById(R.id.new_back_number_title)
    private val mHorizontalRecycleView: View = view.findViewById(R.id.new_back_number_view)
    private val mContentIconAll: ImageView = view.findViewById(R.id.new_home_category_icon)
    /**
     * Obtained through the activity's ViewModelProvider, so the instance and its cached data
     * outlive this holder and are shared with anything else in the same activity that asks for
     * LatestIssuesViewModel.
     */
    private val mViewModel: LatestIssuesViewModel = ViewModelProvider(activity).get(LatestIssuesViewModel::class.java)

    /**
     * The adapter has to exist before loadDataToAdapter runs, because its observer skips updates
     * while mBaseChildViewAdapter is null.
     */
    private fun initializeView(homeContent: HomeContent) {
        val homeContentModel = setupModelData(homeContent)
        setupViews(homeContentModel)

        mBaseChildViewAdapter = BaseChildViewAdapter(homeContentModel).apply {
            setActivity(activity)
        }
        // The inner RecyclerView sits inside the new_back_number_view container, so it is looked
        // up from there; this local name shadows the view property.
        val view: RecyclerView = mHorizontalRecycleView.findViewById(R.id.recycler_view)
        view.setLayoutManager(LinearLayoutManager(mHorizontalRecycleView.context, RecyclerView.HORIZONTAL, false))
        view.setAdapter(mBaseChildViewAdapter)
    }

    private fun loadDataToAdapter() {
        // if the view model holds no data yet, request it
        if (mViewModel.liveData.value == null) {
            mViewModel.getData()
        }

        // The activity is the lifecycle owner, so the observer lives as long as the activity, not
        // the holder; null or empty lists are ignored, leaving whatever the adapter last showed.
        mViewModel.liveData.observe(activity) { list ->
            if (null != list && !list.isEmpty()) {
                mBaseChildViewAdapter?.let {
                    setIssueData(it, list)
                }
            }
        }
    }


    /**
     * Copies the response's id, type, title and position unchanged into the model that the adapter
     * and the navigator receive.
     */
    private fun setupModelData(homeContent: HomeContent): HomeContentModel =
        HomeContentModel(
            homeContent.contentId,
            homeContent.contentType,
            homeContent.contentTitle,
            homeContent.contentPosition
        )

    private fun setupViews(homeContentModel: HomeContentModel) {
        mCategoryTitle.text = homeContentModel.homeContentTitle
        // The listener captures this homeContentModel, so "show all" always opens the list for the
        // content that first built the row.
        mTitleView.findViewById<TextView>(R.id.new_home_show_all_text).setOnClickListener {
            MagazineAnalytics.trackHomeContentClick(contentType = ConstUtil.ContentType.LATEST_ISSUE.type, isMore = true)
            Navigator.getInstance().openAllMagazinesFromHome(activity, homeContentModel)
        }
        mContentIconAll.setImageDrawable(ContextCompat.getDrawable(
                MagazineApplication.getAppContext(),
                R.drawable.mvvm_ic_calendar))
    }

    override fun setupOriginalView(homeContent: HomeContent) {
        if (mBaseChildViewAdapter == null) {
            initializeView(homeContent)
            loadDataToAdapter()
        }
    }

    /**
     * Only hands the list to the adapter; this class calls no notify method afterwards.
     */
    private fun setIssueData(latestIssuesChildAdapter: BaseChildViewAdapter, issues: List<Issue>) {
        latestIssuesChildAdapter.setData(issues)
    }

    override fun setupOriginalEmptyIssueView(t: HomeContent) {
    }

    override fun listWithoutImage(): Boolean {
        return true
    }

    /**
     * The row as a whole stands for no single issue, so null is returned on every call.
     */
    override fun toIssue(homeContent: HomeContent): Issue? {
        return null
    }

    override fun initializeIcon(homeContent: HomeContent) {}

    override fun clearOriginalView() {}

    companion object {
        /**
         * Create a new viewHolder to be used with a RecyclerView
         *
         * @param parent   view group parent
         * @param activity activity activity
         * @return Create view holder for category home
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            // Inflates mvvm_it_base_parent, the same parent layout the membership target magazine
            // holder uses.
            val myView = getItemView(parent, R.layout.mvvm_it_base_parent)
            return LatestIssuesParentViewHolder(myView, activity)
        }
    }
}
