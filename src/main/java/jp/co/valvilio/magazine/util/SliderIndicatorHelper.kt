/*
 * Keeps a row of dot views in step with a horizontally snapping RecyclerView. setupIndicators
 * rebuilds one grey dot per item and remembers the list. attachToRecyclerView adds pager snapping
 * and a listener that marks the dot of the first fully visible item whenever scrolling comes to
 * rest. updateIndicators does the same marking on demand.
 */
package jp.co.valvilio.magazine.util

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R

/**
 * The dots under a horizontal slider: one dot a slide in the container, the dot of the slide
 * shown in red (select_dot), the others grey (default_dot). The slider snaps to one slide at a
 * time.
 */
class SliderIndicatorHelper(private val context: Context, private val container: LinearLayout) {

    private var recyclerView: RecyclerView? = null

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // Attach once per RecyclerView: PagerSnapHelper throws if another fling listener is
        // already set, and each call adds one more scroll listener.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    select(currentPosition())
                }
            }
        })
    }

    fun setupIndicators(items: List<*>, recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // Rebuilt dots all start grey; updateIndicators or an idle scroll then marks the current
        // one.
        container.removeAllViews()
        for (i in items.indices) {
            val dot = ImageView(context)
            dot.setImageResource(R.drawable.default_dot)
            container.addView(dot)
        }
    }

    fun updateIndicators(items: List<*>) {
        if (items.isNotEmpty()) {
            select(currentPosition())
        }
    }

    private fun currentPosition(): Int {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return 0
        // When no item is wholly in view, the -1 becomes 0, so the first dot is marked.
        return maxOf(0, layoutManager.findFirstCompletelyVisibleItemPosition())
    }

    private fun select(position: Int) {
        // A position past the last dot leaves every dot grey.
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as ImageView).setImageResource(
                if (i == position) R.drawable.select_dot else R.drawable.default_dot)
        }
    }
}
