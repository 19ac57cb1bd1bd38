/*
 * Realm record for an issue's table of contents, holding page and preview records in RealmLists.
 * issueId can be set freely, titleId only through setTitleId, and both lists are nullable but
 * start as empty lists from the defaults.
 */
package jp.co.valvilio.magazine.model.db

import io.realm.RealmList
import io.realm.RealmObject

/** Data object for TocInfoDb Object in realm .*/
open class TocInfoDb(
    issueId: String = "",
    titleId: String = "",
    pages: RealmList<PageDb> = RealmList(),
    previews: RealmList<PreviewDb> = RealmList()
) : RealmObject() {
    var issueId: String

    private var titleId: String

    var pages: RealmList<PageDb>?
        private set

    var previews: RealmList<PreviewDb>?
        private set

    fun setTitleId(titleId: String) {
        this.titleId = titleId
    }

    init {
        this.issueId = issueId
        this.titleId = titleId
        this.pages = pages
        this.previews = previews
    }
}
