/*
 * Generic Realm cache for one response class, which each subclass names through getResponseClass.
 * The class reads the first stored object as a detached copy and replaces all stored objects of
 * that class with a fresh remote response. It also streams changes to the stored object as a Flow.
 * Reads and writes each open and close their own default Realm instance. The change stream uses
 * the inherited realm field, reopened if it is closed, and keeps the watched result in tasks.
 */
package jp.co.valvilio.magazine.mvvm.model.provider

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.exceptions.RealmException
import jp.co.valvilio.magazine.mvvm.model.response.TrendWord
import jp.co.valvilio.magazine.mvvm.model.response.TrendWordList
import jp.co.valvilio.magazine.mvvm.model.response.TrendWordListResponse
import jp.co.valvilio.magazine.provider.db.RealmDbProvider
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.NetworkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

abstract class BaseDbProvider<T: RealmObject> constructor(): RealmDbProvider() {

    abstract fun getResponseClass(): Class<T>
    /**
     * Holds the async query result so its change listener stays attached while the flow is
     * collected; each call to getResponseListener replaces it.
     */
    private var tasks: T? = null

    /**
     * Copies the elements into a new unmanaged RealmList; an empty list gives an empty RealmList.
     */
    fun <T : RealmObject> List<T>.toRealmList(): RealmList<T> {
        val realmList = RealmList<T>()
        realmList.addAll(this)
        return realmList
    }

    open val response: T?
        get() {
            // copyFromRealm detaches the object, so it stays readable after use closes this Realm;
            // null when nothing of this class is stored.
            Realm.getDefaultInstance().use { localRealm ->
                val result = localRealm.where(getResponseClass()).findFirst() as T?
                return result?.let { localRealm.copyFromRealm(it) }
            }
        }

    suspend fun saveResponse(remoteResponse: T) {
        try {
            withContext(Dispatchers.IO) {
                // Without a connection the remote response is dropped and nothing in the cache
                // changes.
                if (NetworkUtil.getInstance().isConnected) {
                    clearCacheAndAddRemoteData(remoteResponse)
                }
            }
        } catch (exception: RealmException) {
            AppLogger.logError("Failed to save $exception")
            exception.printStackTrace()
        }
    }


    /**
     * Task from here should be in GlobalScope or IO thread.
     */
    private fun clearCacheAndAddRemoteData(remoteResponse: T) {
        // Deleting and inserting in one transaction means readers see either the old data or the
        // new response, never an empty class in between.
        Realm.getDefaultInstance().use { localRealm ->
            localRealm.executeTransaction { transactionRealm: Realm ->
                transactionRealm.where(getResponseClass())
                    .findAll()
                    .deleteAllFromRealm()

                transactionRealm.copyToRealm(remoteResponse)
            }
        }
    }

    private fun reopenRealm() {
        // Only a closed instance is replaced; if opening fails the error is only logged and realm
        // stays closed.
        if (realm.isClosed) {
            try {
// This method may open Realm on background thread.
                realm = Realm.getDefaultInstance()
            } catch (e: OutOfMemoryError) {
                AppLogger.logError("Memory Error: " + e.message)
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }
    }

    /**
     * findFirstAsync returns an object that loads later, so the listener fires once it loads and
     * again on each change. A TrendWordListResponse is turned into a TrendWordList of new
     * TrendWord objects holding just the keywords; any other type is sent as the Realm object
     * itself. trySend does not suspend, and its result is ignored.
     */
    fun getResponseListener(): Flow<Any> = callbackFlow{
        reopenRealm()
        // Add the change listener.
        tasks = realm
            .where(getResponseClass())
            .findFirstAsync() as T?
        tasks?.removeAllChangeListeners()
        tasks?.addChangeListener { changedObject: RealmObject ->
            if (changedObject.isValid) {
                if (changedObject is TrendWordListResponse) {
                    val trendWords: MutableList<TrendWord> = ArrayList(changedObject.trendWordList.size)
                    for (trendWord in changedObject.trendWordList) {
                        trendWords.add(TrendWord(trendWord.keyword))
                    }
                    trySend(
                        TrendWordList(
                            changedObject.id,
                            trendWords,
                            changedObject.updateDate
                        )
                    )
                } else {
                    trySend(changedObject)
                }
            }
        }
        // Keeps the flow open until the collector cancels it.
        awaitClose()
    }


}
