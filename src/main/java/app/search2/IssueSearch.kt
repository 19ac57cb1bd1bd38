/*
 * Declares a search within one issue: loadAll fetches consecutive pages up to an end offset,
 * loadPage fetches the next page, reset restarts paging, and results arrive through the nested
 * listener.
 */
package app.search2

import com.ralvavan.utils.service.error.ConnectionError
import items.ItemIdentifiable

interface IssueSearch {

    fun loadAll(query: String, issueId: String, bestZaveId: String, bestReaderId: String, baseLimit: Int, endOffset: Int, listener: IssueSearchListener)

    fun loadPage(query: String, issueId: String, bestZaveId: String, bestReaderId: String, limit: Int, listener: IssueSearchListener)

    fun reset()


    interface IssueSearchListener {

        fun onResult(pages: List<@JvmSuppressWildcards ItemIdentifiable>, moreToLoad: Boolean, lastOffset: Int, error: ConnectionError)

    }
}
