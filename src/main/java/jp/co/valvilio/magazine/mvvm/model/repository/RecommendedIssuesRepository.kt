/*
 * Streams recommended issues as a flow. Each callback's list goes through
 * Issue.sortByPublicationDate and is then sent, and the flow stays open until cancelled.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import app.home.RecommendationProvider
import jp.co.valvilio.magazine.model.Issue
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class RecommendedIssuesRepository {

    fun getDataFromRemoteApi(): Flow<List<Issue>> {
        return callbackFlow {
            RecommendationProvider.getInstance().loadIssues { data, status, error ->
                Issue.sortByPublicationDate(data)

                // Null data sends nothing, so the collector keeps waiting.
                if(data != null) {
                    trySend(data)
                }
            }
            // Keep the flow open until the collector stops
            awaitClose {

            }
        }
    }
}
