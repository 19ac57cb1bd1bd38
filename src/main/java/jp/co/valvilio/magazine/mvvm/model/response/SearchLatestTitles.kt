package jp.co.valvilio.magazine.mvvm.model.response

import io.realm.RealmList
import io.realm.RealmObject

/*
* This is a model for latest titles response.
*
* @property id String
* @property latestIssues RealmList<TitlesInfo>
* @property updateDate Long
*/

open class SearchLatestTitles(
    private var id: String = "1",
    var latestIssues: RealmList<TitlesInfo> = RealmList(),
    var updateDate: Long = 0
) : RealmObject() {

    /**
     * Prints only latestIssues; id and updateDate are left out of the output.
     */
    override fun toString(): String {
        return latestIssues.toString()
    }
}
