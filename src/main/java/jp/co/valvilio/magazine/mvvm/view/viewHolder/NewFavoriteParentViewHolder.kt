/*
 * Binds a home-screen row that shows a horizontal list of issues supplied by the activity-scoped
 * NewFavoriteViewModel. The first setupOriginalView call builds a HomeContentModel, fills the
 * header (title, show-all tap, icon), attaches a BaseChildViewAdapter to the nested RecyclerView
 * and starts observing the view model's live data. Every later call does nothing, because the
 * adapter is already set. Each non-empty issue list the live data emits then replaces the
 * adapter's data. Instances come only from create, which inflates the shared parent layout.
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
import jp.co.valvilio.magazine.mvvm.viewmodel.NewFavoriteViewModel
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class NewFavoriteParentViewHolder private constructor(
    view: View,
    activity: FragmentActivity
) : BaseIssueViewHolder<HomeContent>(
    view,
    activity,
    R.dimen.issue_large_thumbnail_width,
    R.dimen.issue_large_thumbnail_height
) {

    /**
     * Null until the first setupOriginalView call; once it is non-null the holder counts as set
     * up, so rebinding it to another HomeContent neither rebuilds the views nor adds a second
     * observer.
     */
    private var mBaseChildViewAdapter: BaseChildViewAdapter? = null
    private val mCategoryTitle: TextView
    private val mTitleView: View
    private val mHorizontalRecycleView: View
    private val mContentIconAll: ImageView
    /**
     * Comes from the activity's ViewModelProvider, so every holder of this type in the same
     * activity shares one NewFavoriteViewModel and its live data.
     */
    private val mViewModel = ViewModelProvider(activity)
        .get(NewFavoriteViewModel::class.java)

    init {
        mCategoryTitle = view.findViewById(R.id.new_home_category_name)
        mTitleView = view.findViewById(R.id.new_back_number_title)
        mHorizontalRecycleView = view.findViewById(R.id.new_back_number_view)
        mContentIconAll = view.findViewById(R.id.new_home_category_icon)
    }

    private fun initializeView(homeContent: HomeContent) {
        val homeContentModel = setupModelData(homeContent)
        setupViews(homeContentModel)
        // The adapter has to exist before loadDataToAdapter runs, because the observer pushes
        // issues into this field and skips them while it is null.
        mBaseChildViewAdapter = BaseChildViewAdapter(homeContentModel).apply {
            setActivity(activity)
        }
        mHorizontalRecycleView.apply {
            findViewById<RecyclerView>(R.id.recycler_view).apply {
                // A horizontal layout that is not reversed, so the first issue sits at the start
                // edge.
                layoutManager = LinearLayoutManager(mHorizontalRecycleView.context, RecyclerView.HORIZONTAL, false)
                adapter = mBaseChildViewAdapter
            }
        }
    }

    private fun setIssueData(
        latestIssuesChildAdapter: BaseChildViewAdapter,
        issues: List<Issue>
    ) {
        latestIssuesChildAdapter.setData(issues)
        // Tells the RecyclerView that every item may have changed, so the whole row redraws with
        // the new list.
        latestIssuesChildAdapter.notifyDataSetChanged()
    }

    private fun setupModelData(homeContent: HomeContent): HomeContentModel {
        // The id is fixed to "004" whatever the HomeContent carries; type, title and position are
        // copied from it.
        return HomeContentModel(
            homeContentId = "004",
            homeContentType = homeContent.contentType,
            homeContentTitle = homeContent.contentTitle,
            homeContentPosition = homeContent.contentPosition
        )
    }

    private fun setupViews(homeContentModel: HomeContentModel) {
        mCategoryTitle.text = homeContentModel.homeContentTitle
        mTitleView.findViewById<TextView>(R.id.new_home_show_all_text).setOnClickListener {
            // A tap on show-all first logs an analytics event marked as a "more" tap, then opens
            // the full list using the model built for this row.
            MagazineAnalytics.trackHomeContentClick(
                contentType = ConstUtil.ContentType.NEW_FAVORITES.type,
                isMore = true
            )

            Navigator.getInstance().openAllMagazinesFromHome(activity, homeContentModel)
        }
        mContentIconAll.setImageDrawable(ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.mvvm_favorite))
    }

    /**
     * Runs its setup only once per holder: if the holder is later bound to different content, it
     * keeps the header and model of the first one.
     */
    override fun setupOriginalView(homeContent: HomeContent) {
        if (mBaseChildViewAdapter == null) {
            initializeView(homeContent)
            loadDataToAdapter(homeContent)
        }
    }

    private fun loadDataToAdapter(
        homeContent: HomeContent
    ) {
        // The observer follows the activity's lifecycle, so it keeps receiving values for as long
        // as the activity lives.
        mViewModel.liveData.observe(activity) { issues ->
            if (issues.isNotEmpty()) {
                mBaseChildViewAdapter?.let {
                    setIssueData(it, issues)
                }
            }
        }
    }

    /**
     * The remaining base-class hooks are answered with nothing: no Issue for a row, no icon or
     * empty-state work, and the list is marked as shown without an image.
     */
    override fun toIssue(homeContent: HomeContent): Issue? = null
    override fun initializeIcon(homeContent: HomeContent) {}
    override fun clearOriginalView() {}
    override fun listWithoutImage() = true
    override fun setupOriginalEmptyIssueView(t: HomeContent) {}

    companion object {
        fun create(
            parent: ViewGroup,
            activity: FragmentActivity
        ): BaseIssueViewHolder<*> {
            // Inflates the shared parent layout that holds the title bar, the icon and the nested
            // RecyclerView.
            val view = BaseIssueViewHolder.getItemView(parent, R.layout.mvvm_it_base_parent)
            return NewFavoriteParentViewHolder(view, activity)
        }
    }
}
