package adapter

import android.view.ViewGroup
import app.api2.BookmarkViewHolder
import jp.co.valvilio.magazine.model.Bookmark
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The rows of the bookmark list of my page; a row's delete button removes it from this adapter.
 */
class BookmarkAdapter : CornerBackgroundAdapter<Bookmark>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return BookmarkViewHolder.create(parent, activity, this)
    }

    override fun isDataEqual(lhs: Bookmark, rhs: Bookmark): Boolean {
        return lhs.isEqual(rhs)
    }
}
