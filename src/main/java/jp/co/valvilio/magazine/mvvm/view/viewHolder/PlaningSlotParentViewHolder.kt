/*
 * Binds a home-screen planning-slot row: a header plus a horizontal list of issues whose ids come
 * from the activity-scoped PlaningSlotViewModel. The first setupOriginalView call builds a
 * HomeContentModel that carries the slot's section flag and position. It then adds bottom padding
 * when this is the last row outside the latest section, fills the header, attaches a
 * BaseChildViewAdapter and starts observing the view model. Each emission picks the id list for
 * this section and slot, fetches those issues in an IO coroutine and hands them to the adapter on
 * the main thread. Later binds do nothing, because the adapter is already set.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.PlaningSlotRepository2
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.adapter.BaseChildViewAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.NotifyIssuesData
import jp.co.valvilio.magazine.mvvm.viewmodel.PlaningSlotViewModel
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaningSlotParentViewHolder private constructor(
    viewType: Int,
    view: View,
    private val isUnderLatest: Boolean,
    activity: FragmentActivity
) : BaseIssueViewHolder<HomeContent>(
    view,
    activity,
    R.dimen.issue_large_thumbnail_width,
    R.dimen.issue_large_thumbnail_height
) {

    /**
     * Null until the first setupOriginalView call; being non-null marks the holder as set up.
     */
    private var mBaseChildAdapter: BaseChildViewAdapter? = null
    private val mRootView: View
    private val mTitleView: View
    private val mHorizontalRecycleView: View
    private val mLastRecyclerView: Boolean
    private val mContentIconAll: ImageView
    /**
     * Shared by every holder in the same activity, because it comes from the activity's
     * ViewModelProvider.
     */
    val mViewModel = ViewModelProvider(activity)
        .get(PlaningSlotViewModel::class.java)

    init {
        mRootView = view.findViewById(R.id.scroll_view)
        mTitleView = view.findViewById(R.id.new_back_number_title)
        mHorizontalRecycleView = view.findViewById(R.id.new_back_number_view)
        // A viewType of -8 marks this holder's row as the last one; that flag only controls the
        // bottom padding.
        mLastRecyclerView = (viewType == -8)
        mContentIconAll = view.findViewById(R.id.new_home_category_icon)
    }

    override fun toIssue(newLayoutHomeModel: HomeContent): Issue? = null

    override fun onTapCoverView(readingHistory: HomeContent) {
        val event = ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_READING_HISTORY
        ReproHelper.trackTapIssue(event, toIssue(readingHistory)!!.title)
    }

    override fun onTapDescription(readingHistory: HomeContent) {
        val event = ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_READING_HISTORY
        ReproHelper.trackTapDescription(event, toIssue(readingHistory)!!.title)
    }

    override fun initializeIcon(readingHistory: HomeContent) {}

    private fun refreshNewCateView(
        newHomeCategoryAdapter: BaseChildViewAdapter,
        homeContentModel: HomeContentModel
    ) {
        // Requests a load only while the live data holds no value; once a value exists, holders
        // just observe it.
        if (mViewModel.liveData.value == null) {
            mViewModel.getData()
        }

        // Tied to the activity's lifecycle; each new emission starts a new fetch for this slot.
        mViewModel.liveData.observe(activity) { data ->
            // Issue ids of this slot, looked up by section and slot position
            val issueIds = data?.get(isUnderLatest)?.get(
                homeContentModel.getPsPlanningSlotPosition()
            )

            // If the data has no entry for this section or slot position, nothing is fetched and
            // the adapter keeps whatever it already shows.
            if (issueIds != null) {
                mViewModel.viewModelScope.launch(Dispatchers.IO) {
                    mViewModel.getIssues(issueIds, object : NotifyIssuesData {
                        override fun updateData(issuesList: List<Issue>) {
                            // The callback runs from the IO work, so it moves back to the main
                            // dispatcher before it touches the adapter.
                            mViewModel.viewModelScope.launch(Dispatchers.Main) {
                                // The fetched issues go through Issue.sortJsonOrder together with
                                // the requested id list before they reach the adapter.
                                newHomeCategoryAdapter.setData(
                                    Issue.sortJsonOrder(
                                        issueIds,
                                        issuesList
                                    )
                                )
                            }
                        }
                    })
                }
            }
        }
    }

    private fun setupBottomPaddingOnLastRecyclerView() {
        // In case of PlanningSlot features, Only show for last recycler view.
        if (!isUnderLatest && mLastRecyclerView) {
            mRootView.apply {
                // This replaces all four paddings, so left, top and right become zero.
                setPadding(
                    0, 0, 0,
                    activity.resources
                        .getDimensionPixelSize(R.dimen.home_page_last_recycler_view_bottom_padding)
                )
            }
        }
    }

    private fun setupModelData(homeContent: HomeContent): HomeContentModel {
        // The content id fills both homeContentId and psPlaningSlotId.
        return HomeContentModel(
            homeContentId = homeContent.contentId,
            homeContentType = homeContent.contentType,
            homeContentTitle = homeContent.contentTitle,
            homeContentPosition = homeContent.contentPosition,
            psIsPlaningSlot = true,
            psIsUnderLatest = isUnderLatest,
            psPlanningSlotPosition = PlaningSlotRepository2
                .getSlotType(isUnderLatest, homeContent.contentId.toInt()),
            psPlaningSlotId = homeContent.contentId
        )
    }

    private fun setupViews(homeContentModel: HomeContentModel) {
        mTitleView.findViewById<TextView>(R.id.new_home_category_name).text =
            homeContentModel.homeContentTitle
        // A tap opens the full list with this row's model; no analytics event is sent here.
        mTitleView.findViewById<TextView>(R.id.new_home_show_all_text).setOnClickListener {
            Navigator.getInstance().openAllMagazinesFromHome(activity, homeContentModel)
        }
        mContentIconAll.setImageDrawable(
            ContextCompat.getDrawable(
                MagazineApplication.getAppContext(),
                R.drawable.mvvm_ic_planingslot
            )
        )
    }

    override fun setupOriginalView(homeContent: HomeContent) {
        if (mBaseChildAdapter == null) {
            val homeContentModel = setupModelData(homeContent)
            // Padding is applied only on this first setup, so rebinding never changes it.
            setupBottomPaddingOnLastRecyclerView()
            setupViews(homeContentModel)
            mBaseChildAdapter = BaseChildViewAdapter(homeContentModel).apply {
                setActivity(activity)
            }

            mHorizontalRecycleView.apply {
                findViewById<RecyclerView>(R.id.recycler_view).apply {
                    layoutManager = LinearLayoutManager(
                        mHorizontalRecycleView.context,
                        RecyclerView.HORIZONTAL,
                        false
                    )
                    adapter = mBaseChildAdapter
                }
            }

            // The non-null assertion holds because the adapter was assigned just above.
            refreshNewCateView(mBaseChildAdapter!!, homeContentModel)
        }
    }

    /**
     * There is nothing to clear, and the list is marked as shown without an image.
     */
    override fun clearOriginalView() {}
    override fun listWithoutImage() = true

    companion object {
        fun create(
            parent: ViewGroup,
            viewType: Int,
            isUnderLatest: Boolean,
            activity: FragmentActivity
        ): BaseIssueViewHolder<*> {
            // Uses the same parent layout as the other home rows; the view type and section flag
            // are passed on to the constructor.
            val view = BaseIssueViewHolder.getItemView(parent, R.layout.mvvm_it_base_parent)
            return PlaningSlotParentViewHolder(viewType, view, isUnderLatest, activity)
        }
    }
}
