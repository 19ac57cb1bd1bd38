/*
 * Realm-stored title entry that pairs a title name and an issue name with a rank; toString leaves
 * out issueName.
 */
package jp.co.valvilio.magazine.mvvm.model.response

import androidx.annotation.Keep
import io.realm.RealmObject

@Keep
open class TitlesInfo(

    var titleName: String = "",
    var rank: Int = 0,
    var issueName: String = ""
) : RealmObject() {

    override fun toString(): String {
        return "titleName: $titleName, rank: $rank "
    }
}
