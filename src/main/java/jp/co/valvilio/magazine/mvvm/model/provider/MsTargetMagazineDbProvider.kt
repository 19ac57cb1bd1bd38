/*
 * Realm cache for MembershipAvailableList. Its read returns a detached copy of the first stored
 * list, or null when none is stored. Saving and the change stream come from the base class.
 */
package jp.co.valvilio.magazine.mvvm.model.provider

import io.realm.Realm
import jp.co.valvilio.magazine.mvvm.model.response.MembershipAvailableList

class MsTargetMagazineDbProvider constructor(): BaseDbProvider<MembershipAvailableList>() {

    override val response: MembershipAvailableList? get() {
         // copyFromRealm copies linked objects as well, so availableTitles stays readable after
         // use closes the Realm.
         Realm.getDefaultInstance().use{localRealm-> val result = localRealm.where(getResponseClass()).findFirst() as MembershipAvailableList?
             // Reads the titles once; the copy itself is returned.
             return (result
                 ?.let { localRealm.copyFromRealm(it) }
                 ?.also { it.availableTitles })
        }
    }

    override fun getResponseClass(): Class<MembershipAvailableList> =
        MembershipAvailableList::class.java
}
