/*
 * Realm-stored list of trend keywords, kept in a RealmList along with an id and an update time.
 */
package jp.co.valvilio.magazine.mvvm.model.response

import androidx.annotation.Keep
import io.realm.RealmList
import io.realm.RealmObject

@Keep
open class TrendWordListResponse(
    var id: Long = 0,
    var trendWordList: RealmList<TrendWordResponse> = RealmList(),
    var updateDate: Long = 0
) : RealmObject()
