/*
 * Exposes favorite titles and reading history as Flows fed by provider callbacks. Each non-null
 * callback result is sent, and null becomes an empty list, so collectors see a list on every
 * callback.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import jp.co.valvilio.magazine.model.FavoriteTitle
import jp.co.valvilio.magazine.model.ReadingHistory
import jp.co.valvilio.magazine.provider.ralvavan.FavoriteTitleProvider
import jp.co.valvilio.magazine.provider.ralvavan.ReadingHistoryProvider
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class CmsCommonRepository : ICmsCommonData {

    override suspend fun getFavoriteIssues(): Flow<List<FavoriteTitle>> {
        return callbackFlow {
            // If getInstance returns null, nothing is loaded and the flow stays open without
            // emitting until it is cancelled.
            FavoriteTitleProvider.getInstance()?.let { provider ->
                provider.loadFavorites{ favoriteTitles, _, _ ->
                    if (favoriteTitles != null) {
                        // Null entries inside the list are removed before sending.
                        trySend (favoriteTitles.filterNotNull())
                    } else {
                        trySend (java.util.ArrayList())
                    }
                }
            }
            // callbackFlow throws IllegalStateException if its block finishes without awaitClose,
            // so this keeps the channel open for later callbacks.
            awaitClose { }
        }
    }

    override suspend fun getReadingHistoryIssues(): Flow<List<ReadingHistory>> {
        return callbackFlow {
            ReadingHistoryProvider.getInstance2().load { readingHistories, _, _ ->
                if (readingHistories != null) {
                    // sortByLastReadDate is called on the list before it is sent.
                    ReadingHistory.sortByLastReadDate(readingHistories)
                    trySend(readingHistories)
                } else {
                    trySend(java.util.ArrayList())
                }
            }
            awaitClose { }
        }
    }

}
