/*
 * Shows trend words as a wrapping row of chips under a section title. The flow is the same as the
 * my-search section: binding sets up the Flexbox list and the adapter, asks ShTrendWordViewModel
 * for data only if none is loaded, and then observes its LiveData for the activity's lifecycle.
 * Each value is shown in full, with no filtering or limit. Views change only when the host
 * fragment is an ShBaseParentFragment, and an empty list hides the section title.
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
import jp.co.valvilio.magazine.mvvm.view.adapter.searchHome.ShChipAdapter
import jp.co.valvilio.magazine.mvvm.view.fragment.ShBaseParentFragment
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShTrendWordViewModel
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * ViewHolder that shows the trend words as chips.
 * The data comes from the ShTrendWordViewModel.
 */
class ShTrendWordParentViewHolder private constructor(
    var view: View,
    activity: FragmentActivity
) : BaseIssueViewHolder<Int>(
    view, activity,
    R.dimen.issue_large_thumbnail_width,
    R.dimen.issue_large_thumbnail_height
) {

    private val shTrendAdapter = ShChipAdapter()
    private val mTitleSection: TextView = view.findViewById(R.id.sh_title_section)
    private val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
    /**
     * Activity-scoped, so every holder of this section in the activity shares one set of trend
     * words.
     */
    private val shTrendWordViewModel: ShTrendWordViewModel = ViewModelProvider(activity).get(ShTrendWordViewModel::class.java)

    private fun initializeView() {
        mTitleSection.visibility = View.VISIBLE
        mTitleSection.text = mTitleSection.context.getString(R.string.sh_trend_title)
        // Flexbox lets the chips wrap onto more lines rather than scroll sideways.
        recyclerView.layoutManager = FlexboxLayoutManager(view.context)
        shTrendAdapter.setActivity(activity)
        recyclerView.adapter = shTrendAdapter

        // 16dp is converted to pixels and applied on the start side only.
        recyclerView.setPaddingRelative(ConstUtil.dpToPx(16f, recyclerView), 0, 0, 0)
    }

    private fun loadDataToAdapter() {
        // Requests a fetch only while no value has been loaded, so rebinding does not ask again
        // after the data arrives.
        if (shTrendWordViewModel.getNonMutableLiveData().value == null) {
            shTrendWordViewModel.getData()
        }

        shTrendWordViewModel.getNonMutableLiveData().observe(activity) {
            // The host is HomeContentActivity's current fragment or SearchActivity's
            // search_fragment container; other activities give null, and the value is then
            // ignored.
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

            if (parent is ShBaseParentFragment) {
                // The !! throws if the LiveData emits null. toList gives the adapter a new list,
                // so later changes to trendWordList do not show up in the chips.
                if (it!!.trendWordList.isNotEmpty()) {
                    mTitleSection.visibility = View.VISIBLE
                    mTitleSection.text = mTitleSection.context.getString(R.string.sh_trend_title)
                    shTrendAdapter.setData(it.trendWordList.toList())
                } else {
                    // Clears the chips and sets the title to GONE so the empty section takes no
                    // space; unlike the my-search section, there is no "more" link to hide.
                    shTrendAdapter.setData(listOf<String>())
                    mTitleSection.visibility = View.GONE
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

    override fun toIssue(item: Int): Issue? {
        return null
    }

    companion object {

        /**
         * Uses the same base recycler layout as the my-search holder; the private constructor
         * means holders are made only here.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            val view = getItemView(parent, R.layout.mvvm_sh_base_recyclerview)
            return ShTrendWordParentViewHolder(view, activity)
        }
    }
}
