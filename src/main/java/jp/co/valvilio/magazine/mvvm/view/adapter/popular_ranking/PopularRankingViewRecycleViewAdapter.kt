/*
 * Shows up to fifteen popular ranking rows through PopularRankingChildViewHolder, the first three
 * with a large layout and the rest with a small one. setEmptyData must run first to fill twenty
 * placeholder entries. addData then overwrites those entries in place by index and notifies each
 * changed row. The isCurrentPage flag is stored here and passed to every bind, and the tab
 * position is given to each holder when it is created.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter.popular_ranking

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.ListMagazineInfo
import jp.co.valvilio.magazine.mvvm.view.viewHolder.PopularRankingChildViewHolder

class PopularRankingViewRecycleViewAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data: ArrayList<ListMagazineInfo> = arrayListOf()

    private var isCurrentPage: Boolean = false
    private var mTabPosition: Int = 0

    /**
     * Assigns by index, so data must already hold at least list.size entries (setEmptyData gives
     * 20), or the assignment throws IndexOutOfBoundsException. Entries past the end of the list
     * keep their earlier content.
     */
    fun addData(list: List<ListMagazineInfo>, isCurrentPage: Boolean) {
        this.isCurrentPage = isCurrentPage
        for ((i, item) in list.withIndex()) {
            data[i] = item
            notifyItemChanged(i)
        }
    }

    override fun getItemCount(): Int {
        // With 20 placeholders only 15 rows show; with 8 entries, 8 rows show.
        return if (data.size < 15) data.size else 15
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                if (viewType == TOP_THREE_ITEMS) R.layout.mvvm_viewholder_popular_ranking_rv_big_item
                else R.layout.mvvm_viewholder_popular_ranking_rv_small_item,
                parent,
                false
            )
        // The holder gets mTabPosition as it stands at creation, so a later setTabPosition call
        // does not reach holders that already exist.
        return PopularRankingChildViewHolder(view, mTabPosition)
    }

    /**
     * Nothing is cleared first, so calling this twice leaves 40 entries.
     */
    fun setEmptyData() {
        val skeletonData = ArrayList<ListMagazineInfo>()
        for (i in 0 until 20) {
            skeletonData.add(ListMagazineInfo(null, null, false))
        }
        data.addAll(skeletonData)
    }

    /**
     * Returns the live list, so a caller's changes go straight into what the adapter shows,
     * without any notification.
     */
    fun getData(): ArrayList<ListMagazineInfo> {
        return data
    }

    /**
     * Positions 0 to 2 get TOP_THREE_ITEMS, which onCreateViewHolder maps to the big layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 || position == 1 || position == 2) {
            return TOP_THREE_ITEMS
        }
        return OTHER_ITEMS
    }

    fun isCurrentPage(): Boolean {
        return isCurrentPage
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val viewHolder = holder as PopularRankingChildViewHolder
        viewHolder.bind(data[position], isCurrentPage)
    }

    /**
     * Only stores the flag; rows that are already bound pick it up on their next bind.
     */
    fun setCurrentPage(isCurrentPage: Boolean) {
        this.isCurrentPage = isCurrentPage
    }

    fun setTabPosition(position: Int) {
        mTabPosition = position
    }

    // Constants
    companion object {
        const val OTHER_ITEMS = 100
        const val TOP_THREE_ITEMS = 123
    }

}
