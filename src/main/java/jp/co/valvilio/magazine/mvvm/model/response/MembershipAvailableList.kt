package jp.co.valvilio.magazine.mvvm.model.response

import io.realm.RealmList
import io.realm.RealmObject

/**
 * This is a model for membership status response.
 * similar to HomeContentResponse
 * @property id String
 * @property availableTitles RealmList<AvailableTitles>
 * @property unavailableIssues RealmList<String>
 * @property availableIssues RealmList<String>
 * @property updateDate Long
 */
open class MembershipAvailableList(
    private var id: String = "1",
    var availableTitles: RealmList<AvailableTitles> = RealmList(),
    var unavailableIssues: RealmList<String> = RealmList(),
    var availableIssues: RealmList<String> = RealmList(),
    var updateDate: Long = 0
) : RealmObject() {
    /**
     * updateDate is not printed, so two lists that differ only in update time log identically.
     */
    override fun toString(): String {
        return "MembershipAvailableList(id='$id', availableTitles=$availableTitles, unavailableIssues=$unavailableIssues, availableIssues=$availableIssues)"
    }
}
