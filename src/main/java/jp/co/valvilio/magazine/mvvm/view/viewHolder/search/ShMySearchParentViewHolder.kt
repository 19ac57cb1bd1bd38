/*
 * Shows the user's registered search keywords as a wrapping row of chips, with a section title and
 * a "more" link. Binding first sets up the title, the FlexboxLayoutManager and the chip adapter,
 * then asks the ShMySearchViewModel for data only if nothing has been loaded yet. It then observes
 * that ViewModel's LiveData for the activity's lifecycle. Each value is filtered down to the
 * newest registered keywords, and the views change only when the hosting fragment is an
 * ShBaseParentFragment. The ViewModel is scoped to the activity, so every holder in that activity
 * shares one instance and one data set.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder.search

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.activity.SearchActivity
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.mvvm.view.adapter.searchHome.ShChipAdapter
import jp.co.valvilio.magazine.mvvm.view.fragment.ShBaseParentFragment
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShMySearchViewModel
import jp.co.valvilio.magazine.provider.SearchKeywordType
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * ViewHolder that shows the latest registered search keywords as chips.
 * The data comes from the ShMySearchViewModel.
 */
class ShMySearchParentViewHolder private constructor(
    var view: View,
    activity: FragmentActivity
) : BaseIssueViewHolder<Int>(
    view, activity,
    R.dimen.issue_large_thumbnail_width,
    R.dimen.issue_large_thumbnail_height
) {

    /**
     * One chip adapter per holder, created with the holder and reused on every bind.
     */
    private val shChipAdapter = ShChipAdapter()
    private val mTitleSection: TextView = view.findViewById(R.id.sh_title_section)
    private val mMoreSection: TextView = view.findViewById(R.id.sh_view_more_section)
    private val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
    /**
     * ViewModelProvider(activity) returns the activity-scoped instance, so this holder shares its
     * data with anything else in the activity that uses the same provider.
     */
    private val mMySearchViewModel: ShMySearchViewModel = ViewModelProvider(activity).get(ShMySearchViewModel::class.java)

    private fun initializeView() {
        mTitleSection.visibility = View.VISIBLE
        mTitleSection.text = mTitleSection.context.getString(R.string.sh_my_search_title)
        // Flexbox wraps chips onto new lines when the width runs out, instead of scrolling a
        // single line.
        recyclerView.layoutManager = FlexboxLayoutManager(view.context)
        shChipAdapter.setActivity(activity)
        recyclerView.adapter = shChipAdapter

        // 16dp is converted to pixels for the screen density; relative padding puts it on the
        // start side, which is the right side in RTL layouts.
        recyclerView.setPaddingRelative(ConstUtil.dpToPx(16f, recyclerView), 0, 0, 0)
    }

    private fun loadDataToAdapter() {
        // A fetch is requested only while the LiveData holds no value, so rebinding after the
        // first result reuses the loaded data.
        if (mMySearchViewModel.getNonMutableLiveData().value == null) {
            mMySearchViewModel.getData()
        }

        // LiveData hands a new observer the current value at once, if there is one, and then every
        // later change while the activity is at least started.
        mMySearchViewModel.getNonMutableLiveData().observe(activity) {
            // newest five registered keywords
            val registered = it.filter { it.flag == SearchKeywordType.REGISTERED.ordinal }.sortedByDescending { it.time }.take(5)
            // The host fragment depends on the activity type: HomeContentActivity's current
            // fragment, or the fragment in SearchActivity's search_fragment container; any other
            // activity gives null.
            var parent: Fragment?
            when (activity) {
                is HomeContentActivity -> {
                    parent = (activity as HomeContentActivity).currentFragment
                }
                is SearchActivity -> {
                    parent = (activity as SearchActivity).supportFragmentManager.findFragmentById(R.id.search_fragment)
                }
                else -> {
                    parent = null
                }
            }
            // For any other host the value is ignored, and the row keeps whatever it showed
            // before.
            if (parent is ShBaseParentFragment) {
                if(registered.isNotEmpty()) {
                    mTitleSection.visibility = View.VISIBLE
                    mTitleSection.text = mTitleSection.context.getString(R.string.sh_my_search_title)
                    shChipAdapter.setData(registered)
                    mMoreSection.visibility = View.VISIBLE
                    // A new listener is set on each value and replaces the earlier one.
                    mMoreSection.setOnClickListener {
                        MagazineAnalytics.trackKeywordClick(ConstUtil.ParamKeys.MI_SEARCH.id, "", true)
                        // Only HomeContentActivity opens the my-page screen; under other hosts a
                        // tap is only tracked.
                        if(view.context is HomeContentActivity) {
                            (view.context as HomeContentActivity).openMyPage()
                        }
                    }
                } else {
                    // With no registered keywords the chips are cleared and both headers are set
                    // to GONE, so the section takes up no space.
                    shChipAdapter.setData(listOf<MySearchInfo>())
                    mTitleSection.visibility = View.GONE
                    mMoreSection.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The item value is not used. Views are set up before observing, so the first value delivered
     * already finds the adapter attached.
     */
    override fun setupOriginalView(item: Int) {
        initializeView()
        loadDataToAdapter()
    }

    override fun clearOriginalView() {}

    override fun initializeIcon(item: Int) {}

    override fun listWithoutImage(): Boolean {
        return true
    }

    override fun setupOriginalEmptyIssueView(item: Int?) {}

    override fun toIssue(item: Int): Issue? {
        return null
    }

    companion object {

        /**
         * The constructor is private, so holders are made only here; the layout is the same one
         * the trend-word holder uses.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            val view = getItemView(parent, R.layout.mvvm_sh_base_recyclerview)
            return ShMySearchParentViewHolder(view, activity)
        }
    }
}
