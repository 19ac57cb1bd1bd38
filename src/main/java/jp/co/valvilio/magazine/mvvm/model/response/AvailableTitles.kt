package jp.co.valvilio.magazine.mvvm.model.response

import io.realm.RealmObject

/**
 * This is available title model for membershipAvailableList.
 */

open class AvailableTitles(
    var titleId: String = "",
    var endDate: String = ""
) : RealmObject() {
    /**
     * Both fields default to empty strings, so the class also has the no-argument constructor that
     * Realm needs to create instances.
     */
    override fun toString(): String {
        return "AvailableTitles(titleId=$titleId, endDate='$endDate')"
    }
}
