/*
 * Holds planing slot data as plain ArrayLists of title-plus-issue-ID items with an update time. It
 * can be built either from a stored PlaningSlotDb or from a HomeSectionsResponse. Both
 * constructors copy each item's issue IDs into a new RealmList, so the result shares no list with
 * its source. PlaningSlotDb's model constructor reverses the database conversion, giving a round
 * trip between storage and this form. Neither list is null after either constructor, because a
 * missing source list yields an empty one.
 */
package jp.co.valvilio.magazine.model.db

import io.realm.RealmList
import app.api.response.HomeSectionsResponse

/** Planing slot data built from the database or from the response. */
open class PlaningSlotInfoModel {
    var underLatestItemList: ArrayList<UnderLatestItemInfo>? = null
        private set
    var underCategoryItemList: ArrayList<UnderCategoryItemInfo>? = null
        private set
    var updatedDate: Long = 0
        private set

    /**
     * Accepts null: when there is no stored slot, updatedDate becomes 0 and both lists are empty.
     */
    constructor(planingSlotDb: PlaningSlotDb?) {
        // Add under latest items
        val underLatestItemList: ArrayList<UnderLatestItemInfo> =
            ArrayList()
        updatedDate = planingSlotDb?.updatedDate ?: 0
        if (planingSlotDb?.underLatestItemList != null) {
            // Stored entries are asserted non-null, so a null item in the Realm list throws
            // NullPointerException.
            for (underLatestItemDb: UnderLatestItem? in planingSlotDb.underLatestItemList!!) {
                val issueIds: RealmList<String> =
                    RealmList()
                for (issueId in underLatestItemDb!!.mIssueIds) {
                    issueIds.add(issueId)
                }
                underLatestItemList.add(
                    UnderLatestItemInfo(
                        underLatestItemDb.mTitle,
                        issueIds
                    )
                )
            }
        }
        this.underLatestItemList = underLatestItemList

        // Add under category items
        val underCategoryItemList: ArrayList<UnderCategoryItemInfo> =
            ArrayList()
        if (planingSlotDb?.underCategoryItemList != null) {
            for (underCategoryItemDb: UnderCategoryItem? in planingSlotDb.underCategoryItemList!!) {
                val issueIds: RealmList<String> =
                    RealmList()
                for (issueId: String? in underCategoryItemDb!!.mIssueIds) {
                    issueIds.add(issueId)
                }
                underCategoryItemList.add(
                    UnderCategoryItemInfo(
                        underCategoryItemDb.mTitle,
                        issueIds
                    )
                )
            }
        }
        this.underCategoryItemList = underCategoryItemList
    }

    /**
     * updatedDate records when this object was built from the response, in epoch milliseconds from
     * the system clock.
     */
    constructor(planingSlotResponse: HomeSectionsResponse) {
        this.updatedDate = System.currentTimeMillis()

        val underLatestItemList: ArrayList<UnderLatestItemInfo> =
            ArrayList()
        // Unlike the database path, response items are not null-asserted; a missing underLatest
        // array simply leaves the list empty.
        if (planingSlotResponse.underLatest != null) {
            for (underLatestItemDb in planingSlotResponse.underLatest!!) {
                val issueIds: RealmList<String> =
                    RealmList()
                for (issueId in underLatestItemDb.issueIds) {
                    issueIds.add(issueId)
                }
                underLatestItemList.add(
                    UnderLatestItemInfo(
                        underLatestItemDb.title,
                        issueIds
                    )
                )
            }
        }
        this.underLatestItemList = underLatestItemList

        val underCategoryItemList: ArrayList<UnderCategoryItemInfo> =
            ArrayList()
        if (planingSlotResponse.underCategory != null) {
            for (underCategoryItemDb in planingSlotResponse.underCategory!!) {
                val issueIds: RealmList<String> =
                    RealmList()
                for (issueId in underCategoryItemDb.issueIds) {
                    issueIds.add(issueId)
                }
                underCategoryItemList.add(
                    UnderCategoryItemInfo(
                        underCategoryItemDb.title,
                        issueIds
                    )
                )
            }
        }
        this.underCategoryItemList = underCategoryItemList
    }

    /**
     * Renders both lists and the update time; the text for each element comes from the item
     * classes' own toString.
     */
    override fun toString(): String {
        return "PlaningSlotInfoModel(underLatestItemList=$underLatestItemList, underCategoryItemList=$underCategoryItemList, updatedDate=$updatedDate)"
    }
}
