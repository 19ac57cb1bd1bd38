/*
 * Realm record holding one page's number and location. Empty-string defaults allow construction
 * with no arguments, and the setters are the only way outside code can write either field.
 */
package jp.co.valvilio.magazine.model.db

import io.realm.RealmObject

/** Data object for Page Object in realm .*/
open class PageDb(pageNum: String = "", location: String = "") : RealmObject() {
    private var pageNum: String

    private var location: String

    fun setPageNum(pageNum: String) {
        this.pageNum = pageNum
    }

    fun setLocation(location: String) {
        this.location = location
    }

    init {
        this.pageNum = pageNum
        this.location = location
    }
}
