/*
 * Keeps stored PageRanking rows keyed by category in the realm from RealmDbProvider. A save
 * replaces every row of that category inside one transaction. A read returns a new PageRanking
 * built from the first matching row.
 */
package jp.co.valvilio.magazine.provider.db

import jp.co.valvilio.magazine.model.db.PageRanking

class PageRankingProvider : RealmDbProvider() {

    fun getRankingByCategory(category: String): PageRanking? {
        val item: PageRanking? = realm.where(PageRanking::class.java)
                .equalTo("category", category).findFirst()
        // The stored row is handed to the PageRanking constructor rather than returned directly,
        // and no match gives null.
        return if (item == null) null else PageRanking(item)
    }

    @Synchronized
    fun saveRanking(pageRanking: PageRanking) {
        realm.beginTransaction()
        // Deleting the old rows before the copy, inside the same transaction, leaves findFirst a
        // single match per category.
        realm.where(PageRanking::class.java)
                .equalTo("category", pageRanking.category)
                .findAll()
                .deleteAllFromRealm()
        realm.copyToRealm(pageRanking)
        realm.commitTransaction()
    }
}
