/*
 * Turns callback-based page loads of IssueProvider into suspend functions that each return one
 * List<Issue> page. Each method gets the provider singleton, passes limit and offSet through
 * unchanged and suspends until its listener fires. They differ only in the provider call:
 * getIssuesPaged with the caller's titleIds, and getIssuesPageSorted or getIssuesPage with an
 * empty id list. The class holds no state, so its calls need no set order.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class AllLatestIssuesRepository {

    /**
     * titleIds is forwarded as is, and an empty list gets no special handling here.
     */
    suspend fun getAllIssuesInDBSortByTitleName(
        titleIds: List<String>,
        limit: Int,
        offSet: Int
    ): List<Issue> {
        return suspendCancellableCoroutine { continuation ->
            IssueProvider.getInstance().getIssuesPaged(
                titleIds,
                object : LoadListener<List<Issue>> {
                    override fun onLoaded(
                        list: List<Issue>?,
                        status: LoadListener.LoadStatus,
                        error: RemException?
                    ) {
                        // A call after cancellation is dropped without resuming. A null list with
                        // an error resumes with an empty page (the callers have no error path). A
                        // null list without an error is dropped, so the caller stays suspended
                        // until cancelled. Status is never read.
                        if (continuation.isActive && list != null) {
                            // After this resume isActive turns false, so a later onLoaded call,
                            // even one with a new list, is ignored instead of throwing.
                            continuation.resume(list)
                        } else if (continuation.isActive && error != null) {
                            // The caller cannot tell this empty page apart from a load that really
                            // found nothing.
                            continuation.resume(emptyList())
                        }
                    }
                },
                limit,
                offSet
            )
        }
    }

    /**
     * Like the method above but calls getIssuesPageSorted with no title ids. Its listener follows
     * the same rules: a list wins over an error, and a null list without an error leaves the call
     * suspended.
     */
    suspend fun getLatestIssuesWithoutTitleIds(limit: Int, offSet: Int): List<Issue> {
        return suspendCancellableCoroutine { continuation ->
            IssueProvider.getInstance().getIssuesPageSorted(
                emptyList(),
                object : LoadListener<List<Issue>> {
                    override fun onLoaded(
                        list: List<Issue>?,
                        status: LoadListener.LoadStatus,
                        error: RemException?
                    ) {
                        if (continuation.isActive && list != null) {
                            continuation.resume(list)
                        } else if (continuation.isActive && error != null) {
                            continuation.resume(emptyList())
                        }
                    }
                },
                limit,
                offSet
            )
        }
    }

    /**
     * Same shape but calls getIssuesPage. For example, with limit 20 and offSet 40 both go to the
     * provider unchanged, and whatever list comes back, even one shorter than 20, is returned as
     * is.
     */
    suspend fun getLatestIssuesWithoutTitleIdsInDB(limit: Int, offSet: Int): List<Issue> {
        return suspendCancellableCoroutine { continuation ->
            IssueProvider.getInstance().getIssuesPage(
                emptyList(),
                object : LoadListener<List<Issue>> {
                    override fun onLoaded(
                        list: List<Issue>?,
                        status: LoadListener.LoadStatus,
                        error: RemException?
                    ) {
                        if (continuation.isActive && list != null) {
                            continuation.resume(list)
                        } else if (continuation.isActive && error != null) {
                            continuation.resume(emptyList())
                        }
                    }
                },
                limit,
                offSet
            )
        }
    }
}
