/*
 * Realm object pairing a title with a list of issue ID strings.
 */
package jp.co.valvilio.magazine.model.db

import io.realm.RealmList
import io.realm.RealmObject

open class UnderLatestItem(
    mTitle: String = "",
    mIssueIds: RealmList<String> = RealmList()
) :
    RealmObject() {
    var mTitle: String = mTitle
        private set
    /**
     * Defaults to an empty RealmList when the caller passes none.
     */
    var mIssueIds: RealmList<String> = mIssueIds
        private set
}
