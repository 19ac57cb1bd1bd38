/*
 * Builds the home row for membership target magazines in the shared parent layout, showing the
 * issues in a grid whose column count comes from the screen width. On the first bind it sets up
 * the header, the adapter, the grid and a "display all" button, then observes two live data of an
 * activity-scoped view model. The first delivers the issue list, swaps the membership container in
 * for the other list container and toggles the button. The second forces every shown item to
 * redraw. Unlike the latest-issues row it never requests data itself; it only observes.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.adapter.MsTargetMagazineChildViewAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.MsTargetMagazineViewModel
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Class for: Membership target magazine parent viewHolder
 */
class MsTargetMagazineParentViewHolder private constructor(view: View, activity: FragmentActivity) :
    BaseIssueViewHolder<HomeContent>(view, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height)  {

    /**
     * Null until the first bind; it is the flag that keeps setupOriginalView from building the row
     * or adding observers twice.
     */
    private var mTargetMagazineChildViewAdapter: MsTargetMagazineChildViewAdapter? = null
    var view: View = view

    private val mCategoryTitle: TextView = view.findViewById(R.id.new_home_category_name)
    private val mTitleView: View = view.findViewById(R.id.new_back_number_title)
    private val mHorizontalRecycleOtherView: View = view.findViewById(R.id.new_back_number_view)
    private val mHorizontalRecycleView: View = view.findViewById(R.id.membership_new_back_number_view)
    /**
     * The "display all" button lives inside the membership list container, not in the header.
     */
    private val mContentDisplayAll: Button = mHorizontalRecycleView.findViewById(R.id.display_all)
    private val mHeaderDisplayAll: LinearLayout = mTitleView.findViewById(R.id.content_display_all)
    private val mContentIconAll: ImageView = view.findViewById(R.id.new_home_category_icon)

    /**
     * Activity-scoped, so the data and the force-update signal are shared with anything else in
     * the activity using this view model.
     */
    private val msTargetMagazineViewModel: MsTargetMagazineViewModel = ViewModelProvider(activity).get(MsTargetMagazineViewModel::class.java)

    private fun initializeView(homeContent: HomeContent) {
        val homeContentModel = setupModelData(homeContent)
        setupViews(homeContentModel)
        mTargetMagazineChildViewAdapter = MsTargetMagazineChildViewAdapter(homeContentModel).apply {
            setActivity(activity)
        }

        // The cast requires the title's layout params to carry margins; the 16dp top margin is
        // written back through layoutParams so the new value is applied.
        val fl = (mTitleView.layoutParams as ViewGroup.MarginLayoutParams)
        fl.topMargin =  view.getContext().getResources().getDimension(R.dimen.mvvm_ms_dialog_margin_16dp).toInt()
        mTitleView.layoutParams = fl

        // This local shadows the view property, which is why the lines below write this.view.
        val view: RecyclerView = mHorizontalRecycleView.findViewById(R.id.recycler_view)
        // Both widths are turned into dp before dividing: for example a 1080px screen at density 3
        // is 360dp, a ticket image of 108dp gives 360 / 108 = 3.33, and Math.round makes it 3
        // columns.
        val dpi = this.view.getContext().getResources().displayMetrics.density
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels / dpi
        val ticketImageWidth = this.view.getContext().getResources().getDimension(R.dimen.mvvm_ms_target_ticket_image_width) / this.view.getContext().getResources().displayMetrics.density
        val spanCount = Math.round(screenWidth / ticketImageWidth)
        // GridLayoutManager given only a span count lays items out vertically in spanCount
        // columns.
        view.setLayoutManager(GridLayoutManager(mHorizontalRecycleView.context, spanCount))
        view.setAdapter(mTargetMagazineChildViewAdapter)
        // The listener captures this homeContentModel and ignores the clicked view.
        mContentDisplayAll.setOnClickListener { v: View? ->
            MagazineAnalytics.trackLiteTargetClick(isMore = true)
            Navigator.getInstance().openMsTargetMagazines(activity, homeContentModel)
        }
    }

    private fun loadDataToAdapter() {
        // A non-empty list fills the adapter and shows the membership container instead of the
        // other one; the button appears only from 16 items, so 15 hides it and 16 shows it. A null
        // or empty list just hides the button and leaves both containers as they were.
        msTargetMagazineViewModel.liveData.observe(activity, Observer { list ->
            if (null != list && !list.isEmpty()) {
                mTargetMagazineChildViewAdapter?.let {
                    setIssueData(it, list)
                }
                mHorizontalRecycleOtherView.setVisibility(View.GONE)
                mHorizontalRecycleView.setVisibility(View.VISIBLE)
                if(list.size < 16)
                    mContentDisplayAll.setVisibility(View.GONE)
                else
                    mContentDisplayAll.setVisibility(View.VISIBLE)
            } else {
                mContentDisplayAll.setVisibility(View.GONE)
            }
        })

        // Registered in the same one-time setup, so each holder adds exactly one force-update
        // observer.
        observeAndRefreshRecyclerView()
    }

    private fun setIssueData(latestIssuesChildAdapter: MsTargetMagazineChildViewAdapter, issues: List<Issue>) {
        latestIssuesChildAdapter.setData(issues)
        // Redraws the whole grid after the new list is set.
        latestIssuesChildAdapter.notifyDataSetChanged()
    }

    /**
     * Title, type and position come from the response, but the id is the fixed string "003" rather
     * than homeContent.contentId.
     */
    private fun setupModelData(homeContent: HomeContent): HomeContentModel =
        HomeContentModel(
            "003",
            homeContent.contentType,
            homeContent.contentTitle,
            homeContent.contentPosition
        )

    private fun setupViews(homeContentModel: HomeContentModel) {
        // Hides the header's display-all link, leaving the button under the grid as this row's
        // only way to open the full list.
        mHeaderDisplayAll.setVisibility(View.GONE)
        mCategoryTitle.text = homeContentModel.homeContentTitle
        mContentIconAll.setImageDrawable(ContextCompat.getDrawable(
                MagazineApplication.getAppContext(),
                R.drawable.mvvm_ms_ic_target_magazine
            )
        )
    }

    override fun setupOriginalView(homeContent: HomeContent) {
        if (mTargetMagazineChildViewAdapter == null) {
            initializeView(homeContent)
            loadDataToAdapter()
        }
    }

    private fun observeAndRefreshRecyclerView() {
        // refresh the shown items whenever the view model forces an update
        msTargetMagazineViewModel.forceUpdateLiveData.observe(activity, Observer { position ->
            mTargetMagazineChildViewAdapter?.let { adapter ->
                if(adapter.data.isNotEmpty()) {
                    // The count passed is itemCount, so every item is included in the
                    // refresh.
                    adapter.notifyItemRangeChanged(0, adapter.itemCount)
                }
            }
        })
    }

    override fun setupOriginalEmptyIssueView(t: HomeContent) {
    }

    override fun listWithoutImage(): Boolean {
        return true
    }

    override fun toIssue(homeContent: HomeContent): Issue? {
        // The row as a whole stands for no single issue, so null is returned on every call.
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
         * @return Create view holder for membership target magazines on home
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            // The shared parent layout holds both list containers; loadDataToAdapter decides which
            // one is visible.
            val itemView = getItemView(parent, R.layout.mvvm_it_base_parent)
            return MsTargetMagazineParentViewHolder(itemView, activity)
        }
    }
}
