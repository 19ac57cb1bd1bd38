/*
 * Wraps the callback-based IssueProvider in coroutine APIs and keeps one shared instance.
 * getDataFromRemoteApi turns each getDefaultIssues callback into a Flow emission, sorting the list
 * first and skipping null responses, and stays open until its collector cancels.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine

class LatestIssuesRepository {

    suspend fun getAllLatestIssues(): List<Issue> =
        suspendCancellableCoroutine { continuation ->
            IssueProvider.getInstance().getAllIssues(object : LoadListener<List<Issue>> {
                override fun onLoaded(
                    response: List<Issue>?,
                    flags: LoadListener.LoadStatus,
                    exception: RemException?
                ) {
                    // The loaded issues are not used here.
                }
            })
        }

    fun getDataFromRemoteApi(): Flow<List<Issue>> = callbackFlow<List<Issue>> {
        IssueProvider.getInstance().getDefaultIssues(object : LoadListener<List<Issue>> {
            override fun onLoaded(
                response: List<Issue>?,
                flags: LoadListener.LoadStatus?,
                exception: RemException?
            ) {
                Issue.sortByPublicationDate(response)
                if (response != null) {
                    // trySend does not suspend inside the callback, so if the channel is closed or
                    // full the list is dropped without an exception.
                    trySend(response)
                }
            }
        })
        // Without awaitClose the callbackFlow block would return and the flow would fail with an
        // exception instead of waiting for callbacks.
        awaitClose { }
    }

    companion object {
        @Volatile
        private var instance: LatestIssuesRepository? = null

        fun getInstance(): LatestIssuesRepository {
            // The second null check inside synchronized keeps two threads from both creating an
            // instance, and @Volatile makes the stored instance visible to other threads.
            return instance ?: synchronized(this) {
                instance ?: LatestIssuesRepository().also { instance = it }
            }
        }
    }
}
