package adapter

import android.view.ViewGroup
import app.api2.DownloadedZaveViewHolder
import jp.co.valvilio.magazine.model.ZaveFile
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The rows of the downloaded issues of my page; the callback hears of each row deleted.
 */
class ZaveListAdapter(private val deleteCallback: DownloadedZaveViewHolder.DeleteCallback) : CornerBackgroundAdapter<ZaveFile>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return DownloadedZaveViewHolder.create(parent, activity, deleteCallback, this)
    }

    override fun isDataEqual(lhs: ZaveFile, rhs: ZaveFile): Boolean {
        return lhs.issue.id == rhs.issue.id
    }
}
