/*
 * Binds the search screen's category section: a heading above a vertical list of categories
 * supplied by ShCategoryViewModel. The view model is scoped to the activity and shared. Each bind
 * re-applies the heading and layout, starts a fetch only if no value is cached, and swaps in a new
 * observer. That observer updates the list only when the activity's current fragment is an
 * ShBaseParentFragment. HomeContentActivity is asked through getCurrentFragment, and
 * SearchActivity through its search_fragment container. The Int item is not used.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder.search

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.activity.SearchActivity
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.mvvm.view.adapter.searchHome.ShCategoryChildAdapter
import jp.co.valvilio.magazine.mvvm.view.fragment.ShBaseParentFragment
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShCategoryViewModel
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class ShCategoryParentViewHolder private constructor(view: View, activity: FragmentActivity) :
    BaseIssueViewHolder<Int>(
        view,
        activity,
        R.dimen.issue_large_thumbnail_width,
        R.dimen.issue_large_thumbnail_height
    ) {
    var view: View
    private val mCategoryChildAdapter: ShCategoryChildAdapter
    private val mCategorySection: TextView
    private val recyclerView: RecyclerView
    private val mCategoryViewModel: ShCategoryViewModel
    /**
     * Holds the last observer registered, so the next bind can remove it before adding another.
     */
    private var mCategoryObserver: Observer<List<Category?>>? = null

    init {
        this.view = view
        mCategoryChildAdapter = ShCategoryChildAdapter()
        mCategorySection = view.findViewById<TextView>(R.id.sh_title_section) as TextView
        recyclerView = this.view.findViewById(R.id.recycler_view)
        mCategoryViewModel = ViewModelProvider(activity).get(ShCategoryViewModel::class.java)
    }

    private fun initializeView() {
        // The heading is set here as well, so it shows before any data arrives.
        mCategorySection.setText(mCategorySection.context.getString(R.string.sh_category_title))
        mCategorySection.visibility = View.VISIBLE
        // The new RelativeLayout params give full width, wrapped height and a 10 dp bottom margin,
        // converted to pixels by ConstUtil.dpToPx.
        mCategorySection.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).also {
            it.setMargins(0, 0, 0, ConstUtil.dpToPx(10f, mCategorySection))
        }
        mCategoryChildAdapter.setActivity(activity)
        // The default LinearLayoutManager orientation is vertical.
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = mCategoryChildAdapter
    }

    private fun loadDataToAdapter() {
        if (mCategoryViewModel.getNonMutableLiveData().value == null) {
            mCategoryViewModel.getData()
        }
        // Each call to setupOriginalView replaces this holder's observer owned by the activity,
        // which then shows the current categories again.
        mCategoryObserver?.let { mCategoryViewModel.getNonMutableLiveData().removeObserver(it) }
        mCategoryObserver = Observer {
            var fragment: Fragment? = null
            // For any other activity type, fragment stays null and the observer changes nothing.
            when (activity) {
                is HomeContentActivity -> {
                    fragment = (activity as HomeContentActivity).getCurrentFragment()
                }
                is SearchActivity -> {
                    fragment = (activity as SearchActivity).supportFragmentManager.findFragmentById(R.id.search_fragment)
                }
            }
            // The section is hidden when no categories are available
            if (fragment is ShBaseParentFragment) {
                if (it == null || it.isEmpty()) {
                    mCategoryChildAdapter.setData(emptyList())
                    mCategorySection.visibility = View.GONE
                } else {
                    mCategorySection.setText(mCategorySection.context.getString(R.string.sh_category_title))
                    mCategorySection.visibility = View.VISIBLE
                    mCategoryChildAdapter.setData(it)
                }
            }
        }
        // Observing with the activity as owner delivers the latest stored value once the activity
        // is at least started, which is how a rebind shows the list again.
        mCategoryViewModel.getNonMutableLiveData().observe(activity, mCategoryObserver!!)
    }

    /**
     * Ignores item and re-runs both steps on every bind.
     */
    protected override fun setupOriginalView(item: Int) {
        initializeView()
        loadDataToAdapter()
    }

    override fun clearOriginalView() {}
    override fun initializeIcon(item: Int) {}
    override fun toIssue(item: Int): Issue? {
        return null
    }

    protected override fun listWithoutImage(): Boolean {
        return true
    }

    override fun setupOriginalEmptyIssueView(item: Int?) {}

    companion object {
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            val view: View = getItemView(parent, R.layout.mvvm_sh_base_recyclerview)
            return ShCategoryParentViewHolder(view, activity)
        }
    }
}
