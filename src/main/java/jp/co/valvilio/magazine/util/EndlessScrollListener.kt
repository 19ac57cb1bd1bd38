package jp.co.valvilio.magazine.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 *  This scroller listener is used as recycler view load more implementation.
 */
abstract class EndlessScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        // The dy parameter is shadowed here; the layout manager value is used instead.
        val dy = layoutManager.findFirstVisibleItemPosition()

        // Start loading 20 items before the end of the list
        val offset =
            if (totalItemCount > 20) totalItemCount - 20 else totalItemCount

        // Skipping while loading prevents duplicate requests for the same page.
        if (!isLoading() && !isLastPage()) {
            if ((visibleItemCount + dy >= offset) && dy >= 0) {
                loadMoreItems()
            }
        }
    }

    protected abstract fun loadMoreItems()

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean
}
