/*
 * Binds one category row of the home screen, made up of a title, a "show all" link and a
 * horizontal list of child issue cells. Each bind converts the HomeContent into a HomeContentModel
 * and stores it. The bind creates a BaseChildViewAdapter when the holder has none or the adapter
 * belongs to a different content id. It then wires the row to an activity-scoped
 * CategoryIdViewModel through loadDataToAdapter. That method requests data only when the
 * category's LiveData is empty, and it swaps this row's single observer. The observer checks the
 * category against the stored model, so mHomeContentModel must be set before data arrives. The
 * mIssueObserver and mObservedCategoryId pair records what must be detached on the next bind.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.adapter.BaseChildViewAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.CategoryIdViewModel
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class CategoryParentViewHolder private constructor(
        view: View,
        activity: FragmentActivity
) :
        BaseIssueViewHolder<HomeContent>
            (
                view
                , activity
                , R.dimen.issue_large_thumbnail_width
                , R.dimen.issue_large_thumbnail_height) {

    private fun initializeView(homeContent: HomeContentModel) {

        // A fresh adapter is built for the given model, and assigning it below replaces whatever
        // adapter the inner RecyclerView held.
        mBaseChildViewAdapter = BaseChildViewAdapter(homeContent)
        mBaseChildViewAdapter?.setActivity(activity)
        // The inner RecyclerView is looked up inside the new_back_number_view container and gets a
        // horizontal, non-reversed layout.
        mHorizontalRecycleView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(mHorizontalRecycleView.context,
                    androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,
                    false)
            adapter = mBaseChildViewAdapter
        }
    }

    override fun setupOriginalView(homeContent: HomeContent) {
        mHomeContentModel = setupModelData(homeContent)
        mCategoryTitle.text = mHomeContentModel?.homeContentTitle
        // The click reads mHomeContentModel when it happens, so it always uses the model from the
        // latest bind. Analytics fires only when an id exists, but navigation runs either way.
        showAllTextView.setOnClickListener {
            val homeContentId = mHomeContentModel?.homeContentId
            homeContentId?.let {
                MagazineAnalytics.trackCategoryClick(homeContentId,
                        0,
                        "",
                        true)
            }
            Navigator.getInstance().openAllMagazinesFromHome(activity,
                    mHomeContentModel)
        }

        // UI update
        mContentIconAll.visibility = View.GONE
        // Check if blank
        if (null == mBaseChildViewAdapter) {
            initializeView(mHomeContentModel!!)
        } else {
            // checking content has been changed
            val id = mBaseChildViewAdapter?.let {
                it.homeContentModel?.homeContentId
            } ?: null
            if (id != homeContent.contentId) {
                initializeView(mHomeContentModel!!)
            }
        }

        // This runs on every bind, including when the adapter is reused, so the observer is always
        // refreshed for the current category.
        loadDataToAdapter(homeContent.contentId)
    }

    private val mViewModel = ViewModelProvider(activity)
            .get(CategoryIdViewModel::class.java)
    private var mBaseChildViewAdapter: BaseChildViewAdapter? = null
    private var mHomeContentModel: HomeContentModel? = null
    private var mIssueObserver: Observer<List<Issue>>? = null
    private var mObservedCategoryId: String? = null

    private fun loadDataToAdapter(
        categoryId: String) {
        // Fetching only when the LiveData holds no value avoids reloading on rebinds. A cached
        // value is delivered to the new observer as soon as it starts observing.
        if (null == mViewModel.getCategoryLiveData(categoryId).value) {
            mViewModel.getCategoryById(categoryId)
        }

        // Each bind replaces this row's observer tied to the activity lifecycle; the id check below
        // keeps a recycled row from showing another category's results.
        val previousObserver = mIssueObserver
        val previousCategoryId = mObservedCategoryId
        // Both values are null until the first load, so nothing is removed on the first bind.
        if (previousObserver != null && previousCategoryId != null) {
            mViewModel.getCategoryLiveData(previousCategoryId).removeObserver(previousObserver)
        }
        // Null or empty lists are ignored, as are results whose category no longer matches the
        // bound model.
        val observer = Observer<List<Issue>> { issues ->
                if (issues != null
                        && !issues.isEmpty()
                        && categoryId == mHomeContentModel?.homeContentId) {
                    mBaseChildViewAdapter?.let {
                        setIssueData(it, issues)
                    }
                }
            }
        mIssueObserver = observer
        mObservedCategoryId = categoryId
        // The activity is the lifecycle owner, so without the removal above each bind would leave
        // another observer alive until the activity is destroyed.
        mViewModel.getCategoryLiveData(categoryId).observe(
            activity,
            observer)
    }

    private fun setIssueData(categoryChildAdapter: BaseChildViewAdapter,
                             issues: List<Issue>) {
        // Ordering by publication date is applied to the same list object that setData then
        // receives.
        Issue.sortByPublicationDate(issues)
        categoryChildAdapter.setData(issues)
    }

    private fun setupModelData(homeContent: HomeContent): HomeContentModel {
        // The four fields are passed in constructor order: id, type, title, position.
        return HomeContentModel(homeContent.contentId,
                homeContent.contentType,
                homeContent.contentTitle,
                homeContent.contentPosition)
    }

    private val mCategoryTitle: TextView = view.findViewById(R.id.new_home_category_name)

    private val mHorizontalRecycleView: View = view.findViewById(R.id.new_back_number_view)

    private val mContentIconAll: ImageView = view.findViewById(R.id.new_home_category_icon)

    private val showAllTextView = view.findViewById<TextView>(R.id.new_home_show_all_text)

    override fun setupOriginalEmptyIssueView(homeContent: HomeContent?) {
        // no-op
    }

    override fun clearOriginalView() {
        // no-op
    }

    override fun initializeIcon(homeContent: HomeContent) {
    }

    override fun toIssue(item: HomeContent): Issue? {
        // A category row does not map to a single Issue, so null is returned.
        return null
    }

    override fun listWithoutImage(): Boolean {
        return true
    }

    companion object {
        fun create(parent: ViewGroup,
                   activity: FragmentActivity): BaseIssueViewHolder<*> {
            val itemView = getItemView(parent,
                    R.layout.mvvm_it_base_parent)
            return CategoryParentViewHolder(itemView,
                    activity)
        }
    }
}
