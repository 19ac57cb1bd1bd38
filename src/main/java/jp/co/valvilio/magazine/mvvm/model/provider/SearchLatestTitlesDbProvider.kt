/*
 * Realm cache for SearchLatestTitles. Its read returns a detached copy of the first stored object,
 * or null when none exists. Saving and change streaming are inherited from the base class.
 */
package jp.co.valvilio.magazine.mvvm.model.provider

import io.realm.Realm
import jp.co.valvilio.magazine.mvvm.model.response.SearchLatestTitles

class SearchLatestTitlesDbProvider constructor(): BaseDbProvider<SearchLatestTitles>() {

     override val response: SearchLatestTitles? get() {
        // The deep copy carries latestIssues with it, so they can be read after this Realm closes.
        Realm.getDefaultInstance().use{localRealm-> val result = localRealm.where(getResponseClass()).findFirst() as SearchLatestTitles?
          // Reads the latest issues once; the copy itself is returned.
          return  result?.let { localRealm.copyFromRealm(it) }?.also { it.latestIssues }
            }
    }

    override fun getResponseClass(): Class<SearchLatestTitles> =
        SearchLatestTitles::class.java
}
