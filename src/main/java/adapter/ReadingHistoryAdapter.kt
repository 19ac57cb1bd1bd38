/*
 * Hands the base adapter a ReadingHistoryViewHolder for each row, built from the parent, the
 * adapter's activity and this adapter.
 */
package adapter

import android.view.ViewGroup
import app.api2.ReadingHistoryViewHolder
import jp.co.valvilio.magazine.model.ReadingHistory
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The rows of the reading history of my page.
 */
class ReadingHistoryAdapter : CornerBackgroundAdapter<ReadingHistory>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return ReadingHistoryViewHolder.create(parent, activity, this)
    }

    /**
     * Two history entries count as the same when ReadingHistory.isEqual says so.
     */
    override fun isDataEqual(lhs: ReadingHistory, rhs: ReadingHistory): Boolean {
        return lhs.isEqual(rhs)
    }
}
