/*
 * Stores one search-history entry in Realm: an id, the keyword, a timestamp and an int flag that
 * defaults to the ordinal of SearchKeywordType.REGISTERED.
 */
package jp.co.valvilio.magazine.model.db

import io.realm.RealmObject
import jp.co.valvilio.magazine.provider.SearchKeywordType

/** Data object for mysearch Object in realm .*/
open class MySearchDb(
    id: Long = 0,
    keyword: String? = null,
    time: Long = 0,
    flag: Int = SearchKeywordType.REGISTERED.ordinal
) : RealmObject() {

    var id: Long
        private set

    var keyword: String?
        private set

    /**
     * Outside code can change only this field after construction.
     */
    var time: Long

    var flag: Int
        private set

    init {
        this.id = id
        this.keyword = keyword
        this.time = time
        this.flag = flag
    }
}
