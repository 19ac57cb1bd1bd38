/*
 * Top-level home screen adapter that turns each section's content type into a view type and builds
 * the matching section view holder. getItemViewType finds the section whose one-based
 * contentPosition matches the adapter position and translates its contentType through the map from
 * ConstUtil. onCreateViewHolder then switches on that number. Unknown types and exceptions both
 * resolve to the temporary holder.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter

import android.view.ViewGroup
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.viewHolder.CategoryParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.LatestIssuesParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.MsTargetMagazineParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.NewFavoriteParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.PlaningSlotParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.PopularRankingParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.RecentReadParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.RecommendedParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.SliderParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.TemporaryParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.TrendingArticleParentViewHolder
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class HomeContentAdapter : CornerBackgroundAdapter<HomeContent>() {

    companion object {
        private val fixedContentTypes = ConstUtil.getContentTypeIdMap()
    }

    override fun getItemViewType(position: Int): Int {
        return try {
            (getData() as? List<HomeContent>)?.firstOrNull {
                it.contentPosition - 1 == position
            }?.let { homeContent ->
                fixedContentTypes[homeContent.contentType]
            } ?: -2
        } catch (e: Exception) {
            -2
        }
    }

    override fun isHomeContentAdapter(): Boolean {
        return true
    }

    /**
     * Two sections count as the same item when both their position and their type match; all other
     * fields are ignored.
     */
    override fun isDataEqual(lhs: HomeContent, rhs: HomeContent): Boolean {
        return lhs.contentPosition == rhs.contentPosition &&
                lhs.contentType == rhs.contentType
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseIssueViewHolder<*> {
        return try {
            (when (viewType) {
                1 -> SliderParentViewHolder.create(parent, activity)
                2 -> LatestIssuesParentViewHolder.create(parent, activity)
                // View types 3 to 5 share one holder class with 12 to 14. They pass their own view
                // type, and this group passes the flag true.
                3,
                4,
                5 -> PlaningSlotParentViewHolder.create(
                    parent,
                    viewType,
                    true,
                    activity
                )
                6 -> NewFavoriteParentViewHolder.create(parent, activity)
                7 -> RecentReadParentViewHolder.create(parent, activity)
                8 -> RecommendedParentViewHolder.create(parent, activity)
                9 -> PopularRankingParentViewHolder.create(parent, activity)
                10 -> TrendingArticleParentViewHolder.create(parent, activity)
                11 -> CategoryParentViewHolder.create(parent, activity)
                // This group uses the same holder as 3 to 5, but it is created with the flag
                // false.
                12,
                13,
                14 -> PlaningSlotParentViewHolder.create(
                    parent,
                    viewType,
                    false,
                    activity
                )
                15 -> TemporaryParentViewHolder.create(parent, activity)
                16 -> MsTargetMagazineParentViewHolder.create(parent, activity)
                else -> TemporaryParentViewHolder.create(parent, activity)
            })
        } catch (e: Exception) {
            // Any exception thrown while creating a holder falls back to the temporary holder
            // instead of propagating.
            TemporaryParentViewHolder.create(parent, activity)
        }
    }
}
