/*
 * Realm record for one preview, holding its page number, title and preview number. All three
 * fields are private and have setters, but only pageNum and previewNum have getters, so outside
 * code can write the title but cannot read it.
 */
package jp.co.valvilio.magazine.model.db

import io.realm.RealmObject

/** Data object for PreviewDb Object in realm .*/
open class PreviewDb(pageNum: String = "", title: String = "", previewNum: String = "") :
    RealmObject() {
    private var pageNum: String

    private var title: String

    private var previewNum: String

    fun getPageNum(): String {
        return pageNum
    }

    fun setPageNum(pageNum: String) {
        this.pageNum = pageNum
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setPreviewNum(previewNum: String) {
        this.previewNum = previewNum
    }

    fun getPreviewNum(): String {
        return previewNum
    }

    init {
        this.pageNum = pageNum
        this.title = title
        this.previewNum = previewNum
    }
}
