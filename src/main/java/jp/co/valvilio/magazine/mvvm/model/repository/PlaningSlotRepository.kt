/*
 * Turns two callback-based loaders into flows and reaches them through one shared instance. Each
 * callback from a loader becomes one emission, and a null result is replaced by an empty value.
 * Neither flow completes by itself; each stays open until its collector cancels.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import app.home.PlaningSlotRepository2
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

open class PlaningSlotRepository {

    // getDataFromRemoteApi
    suspend fun getDataFromRemoteApi(): Flow<Map<Boolean, Map<Int, List<String>>>> {
        return callbackFlow {
            // Status and error are ignored, so a failure shows up only as an empty map when data
            // is null. If the collector has already stopped, trySend discards the value.
            PlaningSlotRepository2.loadIssueIds { data, status, error ->
                trySend((data ?: emptyMap()) as Map<Boolean, Map<Int, List<String>>>)
            }
            // Keep the flow open until the collector stops
            awaitClose {
            }
        }
    }

    // getIssues
    suspend fun getIssues(issueIds: List<String>): Flow<List<Issue>> {
        return callbackFlow {
            IssueProvider.getInstance().fetchIssueIdsSorted(issueIds, object : LoadListener<List<Issue>> {
                override fun onLoaded(data: List<Issue>?, status: LoadListener.LoadStatus?, error: RemException?) {
                    trySend(data ?:  emptyList())
                }
            })
            awaitClose {
            }
        }
    }

    companion object {
        @Volatile
        private var instance: PlaningSlotRepository? = null

        fun getInstance(): PlaningSlotRepository {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = PlaningSlotRepository()
                    }
                }
            }
            // The !! cannot fail here, because instance is private and is only ever set just
            // above.
            return instance!!
        }
    }
}
