/*
 * Shows one tab of a popular-ranking pager as a grid. The tab index comes from the fragment
 * arguments. Each fragment owns its own child view model and shares a parent view model with the
 * activity. Once the view exists, it watches the parent's current page id. When that page is this
 * tab or a neighbour, it loads this tab's data once and observes it, switching between the list
 * and the offline layout and hiding the progress bar. onDestroyView detaches the adapter and both
 * observers.
 */
package jp.co.valvilio.magazine.mvvm.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.mvvm.view.adapter.popular_ranking.PopularRankingViewRecycleViewAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.PopularRankingChildViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.PopularRankingParentViewModel

class PopularRankingChildFragment : Fragment() {
    var popularRankingRecycleView: RecyclerView? = null
    /**
     * 表示を切り替えたときにデータがない場合はoffline表示にする
     */
    var popularRankingOfflineView: LinearLayout? = null
    var progressBar: ProgressBar? = null
    /**
     * Tab index, used both to pick this tab's category and to compare against the current page id.
     */
    var position = 0
    /**
     * Scoped to this fragment, so its loaded data survives view recreation while the fragment
     * lives.
     */
    private var popularRankingItemViewModel : PopularRankingChildViewModel? = null
    /**
     * Shared with the host activity; supplies currentPageId and the immutableCategories list
     * indexed by tab position.
     */
    private val mViewModel: PopularRankingParentViewModel by activityViewModels()
    private val mNewHomeCategoryAdapter = PopularRankingViewRecycleViewAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "position" argument falls back to tab 0.
        position = arguments?.getInt("position")?:0
        popularRankingItemViewModel = ViewModelProvider(this).get(PopularRankingChildViewModel::class.java)
    }

    override fun onDestroyView() {
        popularRankingRecycleView?.adapter = null
        mViewModel.currentPageId.removeObservers(viewLifecycleOwner)
        popularRankingItemViewModel?.liveData?.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

    private fun getLiveIssues(current_page_ld: Int) {
        // Data is requested only while the live data has no value, so returning to a tab reuses
        // what was already loaded. The category id becomes "-1" when position is past the list or
        // the entry is null; for example, 3 categories with position 5 gives "-1".
        if (popularRankingItemViewModel?.liveData?.value == null) {
            popularRankingItemViewModel?.categoryId  =
                if(position <  mViewModel.immutableCategories.size){
                   mViewModel.immutableCategories[position]?.categoryId ?: "-1"
                }else{
                    "-1"
                }
            popularRankingItemViewModel?.getData()
        }

        // viewLifecycleOwner throws when there is no view, so observing is skipped if this runs
        // after the view is gone.
        if (view != null) {
            popularRankingItemViewModel?.liveData?.observe(viewLifecycleOwner) { data ->
                if (data != null && data.isNotEmpty()) {
                    popularRankingRecycleView?.visibility  = View.VISIBLE
                    popularRankingOfflineView?.visibility = View.GONE
                    // The second argument is true only when this tab is the page currently shown.
                    mNewHomeCategoryAdapter.addData(data, current_page_ld == position)
                } else {
                    popularRankingRecycleView?.visibility = View.GONE
                    popularRankingOfflineView?.visibility = View.VISIBLE
                }
                progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * 現在のページの前後（先頭・末尾では反対側の端も含む）のページかどうかを返す
     * @param categories 表示中カテゴリーの情報
     * @param current_page_ld 現在のviewのカテゴリーのindex
     */
    private fun isPositionNear(categories: List<Category>,current_page_ld: Int):Boolean {
        // The neighbours wrap around the ends. With 5 categories, page 0 accepts positions 1 and
        // 4, page 4 accepts 3 and 0, and page 2 accepts 1 and 3.
        when(current_page_ld){
            0 -> {
                if (position != 1 && position != categories.size - 1) {
                    return false
                }
            }
            categories.size - 1 -> {
                if (position != categories.size - 2 && position != 0) {
                    return false
                }
            }
            else -> {
                if (position != current_page_ld - 1 && position != current_page_ld + 1) {
                    return false
                }
            }
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        popularRankingRecycleView = view.findViewById(R.id.mvvm_vh_popular_ranking_viewpager_item_rv)
        popularRankingOfflineView = view.findViewById(R.id.mvvm_vh_popular_ranking_viewpager_item_offline_ll)
        progressBar = view.findViewById(R.id.progress_bar)

        // The grid has 12 spans. The first three items take 4 spans each, so they sit three to a
        // row, and every later item takes 3 spans, four to a row.
        val gridLayoutManager = GridLayoutManager(view.context, 12)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (position) {
                    0, 1, 2 -> 4
                    else -> 3
                }
            }
        }
        popularRankingRecycleView?.layoutManager = gridLayoutManager
        // Disables item change animations when the adapter updates.
        popularRankingRecycleView?.itemAnimator = null
        popularRankingRecycleView?.setHasFixedSize(true)

        mNewHomeCategoryAdapter.setEmptyData()
        mNewHomeCategoryAdapter.setTabPosition(position)
        popularRankingRecycleView?.adapter?.setHasStableIds(true)

        popularRankingRecycleView?.adapter = mNewHomeCategoryAdapter

        // Loads data for the visible tab and its adjacent tabs, so swiping to a neighbour already
        // finds data requested.
        mViewModel.currentPageId.observe(viewLifecycleOwner) { integer ->
            if ((integer != null && position == integer) || isPositionNear(mViewModel.immutableCategories, integer)){
                getLiveIssues(integer)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
    : View {
        return inflater.inflate(R.layout.mvvm_viewholder_popular_ranking_viewpager_item, container, false)
    }
}
