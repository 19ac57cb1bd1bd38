/*
 * Stores search keywords as Realm rows of MySearchDb, each with an id, keyword, timestamp and a
 * flag holding a SearchKeywordType ordinal. Each public call first reopens the inherited realm if
 * it is closed. Writes then run inside executeTransaction, and reads map rows into MySearchInfo. A
 * registered listener gets the whole mapped table whenever the watched results change. Only
 * addChangeListener is not synchronized.
 */
package app.search3

import io.realm.RealmResults
import io.realm.Realm

import java.util.concurrent.atomic.AtomicLong

import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.model.db.MySearchDb
import jp.co.valvilio.magazine.provider.SearchKeywordType
import jp.co.valvilio.magazine.provider.db.RealmDbProvider
import jp.co.valvilio.magazine.util.AppLogger

object SearchHistoryRepository : RealmDbProvider() {
    /**
     * Seeded from the largest stored id, or 0 for an empty table, so with a max id of 7 the next
     * insert gets 8.
     */
    private val nextId =
        AtomicLong(realm.where(MySearchDb::class.java).max("id")?.toLong() ?: 0L)

    /**
     * Holds the results the last listener is attached to; each addChangeListener call replaces it.
     */
    private var cachedResults: RealmResults<MySearchDb>? = null

    private fun insertSearch(
        realm: Realm,
        keyword: String,
        searchKeywordType: SearchKeywordType
    ) {
        realm.copyToRealm(
            MySearchDb(
                nextId.incrementAndGet(),
                keyword,
                System.currentTimeMillis(),
                searchKeywordType.ordinal
            )
        )
    }

    private fun notifyListener(
        realmChangeListener: SearchHistoryListener,
        results: RealmResults<MySearchDb>
    ) {
        // Every row is mapped, and a null keyword becomes an empty string.
        realmChangeListener.onChange(results.map { MySearchInfo(it.id, it.keyword ?: "", it.time, it.flag) })
    }

    private fun deleteKeyword(
        keyword: String,
        searchKeywordType: SearchKeywordType,
        realm: Realm
    ) {
        // Deletes only the first row matching both keyword and flag; with no match nothing
        // happens.
        realm.where(MySearchDb::class.java)
            .equalTo("keyword", keyword).and().equalTo("flag", searchKeywordType.ordinal).findFirst()
            ?.deleteFromRealm()
    }

    private fun upsertKeyword(
        keyword: String,
        searchKeywordType: SearchKeywordType,
        realm: Realm,
    ) {
        // Rows are matched by keyword alone, so the count is how many rows that keyword already
        // has, whatever their flag.
        val results = realm.where(MySearchDb::class.java)
            .equalTo("keyword", keyword).findAll()
        when (results.size) {
            1 -> {
                // 上書き保存(REGISTERD -> NON_REGISTEREDとはならない)
                if (results[0]?.flag == SearchKeywordType.REGISTERED.ordinal) {
                    insertSearch(
                        realm,
                        keyword,
                        SearchKeywordType.NON_REGISTERED
                    )
                } else if (searchKeywordType == SearchKeywordType.REGISTERED) {
                    insertSearch(realm, keyword, SearchKeywordType.REGISTERED)
                }
                results[0]?.time = System.currentTimeMillis()
                realm.insertOrUpdate(results)
            }
            2 -> {
                // With two rows, both timestamps are refreshed and nothing is inserted.
                results[0]?.time = System.currentTimeMillis()
                results[1]?.time = System.currentTimeMillis()
                realm.insertOrUpdate(results)
            }
            else -> {
                // No rows, or more than two, adds a fresh row with the requested type.
                insertSearch(realm, keyword, searchKeywordType)
            }
        }
    }

    private fun reopenRealm() {
        if (realm.isClosed) {
            try {
                // If reopening fails, the error is only logged and the closed instance stays in
                // place.
                realm = Realm.getDefaultInstance()
            } catch (e: OutOfMemoryError) {
                AppLogger.instance.error("Memory Error: " + e.message)
            } catch (e: Exception) {
                AppLogger.instance.logError(e)
            }
        }
    }

    @Synchronized
    fun getSearchHistory(): List<MySearchInfo> {
        reopenRealm()
        return realm.where(MySearchDb::class.java)
            .findAllAsync()
            .map {
                MySearchInfo(
                    it?.id ?: 0,
                    it?.keyword ?: "",
                    it?.time ?: 0,
                    it?.flag ?: 0
                )
            }
    }

    fun addChangeListener(realmChangeListener: SearchHistoryListener) {
        reopenRealm()
        cachedResults = realm.where(MySearchDb::class.java).findAllAsync()
        cachedResults?.addChangeListener { res -> notifyListener(realmChangeListener, res) }
    }

    @Synchronized
    fun removeKeyword(
        keyword: String,
        searchKeywordType: SearchKeywordType
    ): List<MySearchInfo> {
        reopenRealm()
        realm.executeTransaction {
            deleteKeyword(keyword, searchKeywordType, it)
        }
        return getSearchHistory()
    }

    @Synchronized
    fun saveKeyword(
        keyword: String,
        searchKeywordType: SearchKeywordType
    ): Boolean {
        reopenRealm()
        realm.executeTransaction {
            upsertKeyword(keyword, searchKeywordType, it)
        }
        // Reports true whenever executeTransaction returns.
        return true
    }
}
