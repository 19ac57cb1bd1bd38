package jp.co.valvilio.magazine.util

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import jp.co.valvilio.magazine.mvvm.viewmodel.BaseLatestIssuesViewModel

/**
 * This class is used as a utility function to check if load more data is required.
 */
class LoadMoreChecker {
    companion object {
        /**
         * To fetch more data when the list is scrolled near its end
         */
        fun loadMoreIfNeeded(
            linearLayoutManager: LinearLayoutManager?,
            latestIssuesViewModel: BaseLatestIssuesViewModel?,
            loadMoreLL : View?,
            getLatestIssuesFunction: (() -> Unit)?
        ) {
            // These layout manager members are read only to drive the threshold check below; any
            // null layout manager makes every check fail.
            val visibleItemCount = linearLayoutManager?.childCount
            val totalItemCount = linearLayoutManager?.itemCount
            val dy = linearLayoutManager?.findFirstVisibleItemPosition()

            // A missing view model or a completed load ends the check before anything is fetched
            // or shown.
            if(latestIssuesViewModel == null || latestIssuesViewModel.isDataLoadCompleted){
                return
            }
            if (!latestIssuesViewModel.isDataFetching) {
                // Start loading 40 items before the end of the list
                if (visibleItemCount != null && dy!=null && totalItemCount != null
                    && (visibleItemCount + dy >= (if (totalItemCount > 40) totalItemCount - 40 else totalItemCount))
                    && dy >= 0
                ) {
                    getLatestIssuesFunction?.invoke()
                }
            }
            else{
                // While a fetch is running, the loading indicator is shown only when the end is
                // reached, and only if it is currently gone.
                if (visibleItemCount != null && dy!=null && totalItemCount != null
                    && (visibleItemCount + dy >= totalItemCount)
                    && dy >= 0
                    && loadMoreLL?.visibility == View.GONE
                ) {
                    loadMoreLL?.visibility = View.VISIBLE
                }
            }
        }
    }
}
