/*
 * Lists the user's registered searches. The activity-scoped ShSuggestionViewModel is asked for
 * data on every resume. The observer registered in setupOriginalView passes each emitted list to
 * applySearchInfo. applySearchInfo keeps only REGISTERED entries, orders them by id from high to
 * low and replaces the adapter data. The empty view and the updated-items container both start
 * hidden, and the container is shown once a non-empty list arrives.
 */
package jp.co.valvilio.magazine.fragment.mypage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.base.BaseListFragment
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel
import jp.co.valvilio.magazine.provider.SearchKeywordType
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import adapter.MySearchAdapter

class MySearchHomeFragment : BaseListFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_ms_home
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
        // The cast requires this fragment to be nested in a MyPageFragment; any other parent, or
        // none, makes adapter creation throw.
        return MySearchAdapter(parentFragment as MyPageFragment)
    }

    override fun setupEmptyStateView(rootView: View): View {
        val emptyImage = rootView.findViewById<ImageView>(R.id.empty_image)
        val emptyLargeTextView = rootView.findViewById<TextView>(R.id.empty_large_text)
        val emptySmallTextView = rootView.findViewById<TextView>(R.id.empty_small_text)
        val emptyView = rootView.findViewById<View>(R.id.empty_state_view)
        val updatedItemsContainer = rootView.findViewById<LinearLayout>(R.id.ms_update_container)

        emptyImage.setImageDrawable(
            resources.getDrawable(
                R.drawable.ic_ms_icon_search,
                null
            )
        )
        emptyLargeTextView.setText(R.string.ms_saved_item_not_found)
        emptySmallTextView.setText(R.string.ms_saved_item_not_found_details_message)
        emptyView.visibility = View.GONE
        updatedItemsContainer.visibility = View.GONE

        return emptyView
    }

    override fun onResume() {
        super.onResume()
        mShSuggestionViewModel.getData()
    }

    /**
     * activityViewModels gives every fragment of the same activity one shared instance, which also
     * outlives recreation of this fragment.
     */
    private val mShSuggestionViewModel: ShSuggestionViewModel by activityViewModels()

    override fun setupOriginalView(rootView: View) {
        super.setupOriginalView(rootView)
        // Observing with viewLifecycleOwner ties the observer to this view, so emissions stop
        // reaching rootView once the view is destroyed.
        mShSuggestionViewModel.liveData.observe(viewLifecycleOwner) {
            applySearchInfo(rootView, it)
        }
    }

    /**
     * Shows the registered searches, newest first.
     */
    private fun applySearchInfo(rootView: View, allMS: List<MySearchInfo>) {
        val ms: MutableList<MySearchInfo> = ArrayList()
        if (allMS.isNotEmpty()) {
            for (searchInfo in allMS) {
                // The flag is compared with the enum's ordinal, so reordering SearchKeywordType's
                // constants would change which entries pass.
                if (searchInfo.flag == SearchKeywordType.REGISTERED.ordinal) {
                    ms.add(searchInfo)
                }
            }

            // Reversed comparison sorts ids from high to low: ids 3, 7, 5 become 7, 5, 3.
            ms.sortWith { o1: MySearchInfo, o2: MySearchInfo ->
                o2.id.compareTo(o1.id)
            }
        }
        // Runs for an empty list too, so an emission with no registered searches clears the
        // previous entries.
        replaceData(ms)

        if (ms.isNotEmpty()) {
            // Show the container for updated items
            val updatedItemsContainer = rootView.findViewById<LinearLayout>(R.id.ms_update_container)
            updatedItemsContainer.visibility = View.VISIBLE
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle?): MySearchHomeFragment {
            val fragment = MySearchHomeFragment()
            // With null args the fragment keeps no arguments rather than an empty Bundle.
            if (args != null) {
                fragment.setArguments(args)
            }
            return fragment
        }
    }
}
