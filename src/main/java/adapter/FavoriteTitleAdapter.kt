/*
 * Supplies the base adapter with a FavoriteTitleViewHolder for each row and with the item
 * comparison that the base class asks for.
 */
package adapter

import android.view.ViewGroup
import app.api2.FavoriteTitleViewHolder
import jp.co.valvilio.magazine.model.FavoriteTitle
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The rows of the favourite titles of my page.
 */
class FavoriteTitleAdapter : CornerBackgroundAdapter<FavoriteTitle>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        // Each holder is built from the parent, the adapter's activity and this adapter itself.
        return FavoriteTitleViewHolder.create(parent, activity, this)
    }

    /**
     * Two favourite titles match when FavoriteTitle.isEqual says so, not by object identity.
     */
    override fun isDataEqual(lhs: FavoriteTitle, rhs: FavoriteTitle): Boolean {
        return lhs.isEqual(rhs)
    }
}
