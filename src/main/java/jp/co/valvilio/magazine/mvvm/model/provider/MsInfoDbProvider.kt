/*
 * Realm cache for MsInfoResponse. It overrides the stored-response read with the base logic: it
 * takes the first stored object and copies it out so the result outlives the closed Realm, or
 * returns null.
 */
package jp.co.valvilio.magazine.mvvm.model.provider

import io.realm.Realm
import jp.co.valvilio.magazine.mvvm.model.response.MsInfoResponse

class MsInfoDbProvider constructor(): BaseDbProvider<MsInfoResponse>() {

     override val response: MsInfoResponse? get() {
         Realm.getDefaultInstance().use{localRealm-> val result = localRealm.where(getResponseClass()).findFirst() as MsInfoResponse?
            return result?.let { localRealm.copyFromRealm(it) }
        }
    }

    override fun getResponseClass(): Class<MsInfoResponse> =
        MsInfoResponse::class.java
}
