/*
 * Caches table-of-contents data per issueId. A save replaces any rows with the same issueId in one
 * transaction. A read returns a detached copy, or null when nothing is stored.
 */
package jp.co.valvilio.magazine.provider.db

import jp.co.valvilio.magazine.model.db.TocInfoDb

class TocInfoProvider : RealmDbProvider() {

    fun getTocInfo(issueId: String): TocInfoDb? {
        val item = realm.where(TocInfoDb::class.java)
                .equalTo("issueId", issueId)
                .findFirst()

        return if (item == null) {
            null
        } else {
            // copyFromRealm returns an unmanaged object that is no longer tied to the realm.
            realm.copyFromRealm(item)
        }
    }

    @Synchronized
    fun saveTocInfo(tocInfo: TocInfoDb) {
        realm.beginTransaction()
        realm.where(TocInfoDb::class.java).equalTo("issueId", tocInfo.issueId).findAll().deleteAllFromRealm()
        realm.copyToRealm(tocInfo)
        realm.commitTransaction()
    }
}
