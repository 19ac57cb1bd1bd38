/*
 * Lists the user's registered search keywords on the my-page screen, newest first. Each time the
 * fragment resumes it asks the activity-scoped ShSuggestionViewModel for its data. The observer
 * set up with the view receives the list, keeps only the registered entries, sorts them and
 * replaces the adapter's rows.
 */
package jp.co.valvilio.magazine.fragment.mypage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.base.BaseListFragment
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel
import jp.co.valvilio.magazine.provider.SearchKeywordType
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import adapter.MyPageAdapters

class MySearchUpdateFragment : BaseListFragment() {

    /**
     * This is the same activity-scoped instance that MySearchResultFragment saves keywords
     * through, as long as both fragments are in one activity.
     */
    private val mShSuggestionViewModel: ShSuggestionViewModel by activityViewModels()

    override fun onResume() {
        super.onResume()
        // Requests the keyword data on every resume; the list changes only through the observer
        // registered in setupOriginalView.
        mShSuggestionViewModel.getData()
    }

    override fun setupEmptyStateView(rootView: View): View {
        val emptyImage = rootView.findViewById(R.id.empty_image) as ImageView
        emptyImage.setImageDrawable(resources.getDrawable(R.drawable.ic_ms_icon_search, null))
        val emptyLargeText = rootView.findViewById(R.id.empty_large_text) as TextView
        emptyLargeText.setText(R.string.ms_saved_item_not_found)
        val emptySmallText = rootView.findViewById(R.id.empty_small_text) as TextView
        emptySmallText.setText(R.string.ms_saved_item_not_found_details_message)
        val emptyStateView = rootView.findViewById(R.id.empty_state_view) as View
        emptyStateView.visibility = View.GONE
        return emptyStateView
    }

    override fun setupOriginalView(rootView: View?) {
        super.setupOriginalView(rootView)
        // Bound to viewLifecycleOwner, so the observer is removed with the view and does not pile
        // up when the view is rebuilt.
        mShSuggestionViewModel.liveData.observe(viewLifecycleOwner,
            Observer { searchInfo: List<MySearchInfo> ->
                showRegisteredSorted(
                    searchInfo
                )
            })

    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
        return MyPageAdapters.SearchUpdateAdapter(
            parentFragment as MyPageFragment
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_ms_update

    /**
     * Entries whose flag is not the REGISTERED ordinal are dropped, and the rest are ordered by id
     * descending, so ids 3, 7, 5 show as 7, 5, 3. An empty result still replaces the list.
     */
    private fun showRegisteredSorted(data: List<MySearchInfo>) {
        val sortedList = data.filter {
            it.flag == SearchKeywordType.REGISTERED.ordinal
        }.sortedWith(Comparator { o1, o2 ->
            return@Comparator compareValues(o2.id, o1.id)
        })

        replaceData(sortedList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(args: Bundle?): MySearchUpdateFragment {
            val fragment = MySearchUpdateFragment()
            args?.let {
                fragment.arguments = it
            }
            return fragment
        }
    }
}
