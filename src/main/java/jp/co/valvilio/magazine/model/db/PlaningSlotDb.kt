/*
 * Converts a PlaningSlotInfoModel into a Realm object holding two lists of title-plus-issue-ID
 * items and an update time. Each item's issue IDs are copied into a new RealmList, so the stored
 * object shares no list with the model. A null list in the model is stored as an empty list, so
 * objects made by this constructor never hold null lists. Objects made by the empty constructor
 * start with both lists null.
 */
package jp.co.valvilio.magazine.model.db

import io.realm.RealmList
import io.realm.RealmObject

/**PlaningSlotDb for Realm*/
open class PlaningSlotDb : RealmObject {

    var underCategoryItemList: RealmList<UnderCategoryItem>? = null
        private set

    var underLatestItemList: RealmList<UnderLatestItem>? = null
        private set

    var updatedDate: Long = 0
        private set

    // Empty constructor required by Realm.
    constructor() : super()

    /**
     * Constructor that takes [PlaningSlotInfoModel] as parameter.
     *
     * @param planingSlotModel PlaningSlotInfoModel
     */
    constructor(planingSlotModel: PlaningSlotInfoModel) : this() {
        updatedDate = planingSlotModel.updatedDate

        // Save under latest items
        val underLatestItems: RealmList<UnderLatestItem> =
            RealmList()
        // A null source list is skipped, which leaves underLatestItems empty rather than null.
        if (planingSlotModel.underLatestItemList != null) {
            // Each element is asserted non-null, so a null entry in the model's list throws
            // NullPointerException.
            for (underLatestItemInfo: UnderLatestItemInfo? in planingSlotModel.underLatestItemList!!) {
                val issueIds: RealmList<String> =
                    RealmList()
                for (issueId: String? in underLatestItemInfo!!.mIssueIds) {
                    issueIds.add(issueId)
                }
                underLatestItems.add(
                    UnderLatestItem(
                        underLatestItemInfo.mTitle,
                        issueIds
                    )
                )
            }
        }
        underLatestItemList = underLatestItems

        // Save under category items
        val underCategoryItems: RealmList<UnderCategoryItem> =
            RealmList()
        if (planingSlotModel.underCategoryItemList != null) {
            for (underCategoryItemInfo: UnderCategoryItemInfo? in planingSlotModel.underCategoryItemList!!) {
                val issueIds: RealmList<String> =
                    RealmList()
                for (issueId: String? in underCategoryItemInfo!!.mIssueIds) {
                    issueIds.add(issueId)
                }
                underCategoryItems.add(
                    UnderCategoryItem(
                        underCategoryItemInfo.mTitle,
                        issueIds
                    )
                )
            }
        }
        underCategoryItemList = underCategoryItems
    }
}
