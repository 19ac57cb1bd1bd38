/*
 * Searches the pages of one issue and keeps every page fetched so far in a PageSparseArray keyed
 * by slot, so each callback can hand the listener the whole flattened list. loadPage captures the
 * shared offset and builds the request. If the issue is not cached yet, it first loads the title
 * and caches the issue and its cover ratio. The callback stores the header and count slots once,
 * puts each page of hits in its own slot and advances the offset. loadAll resets that state and
 * lets a pager call loadPage repeatedly, forwarding only the final result.
 */
package app.search2

import android.content.Context
import app.callback2.ResultCallback
import app.json.PageSearchResult
import app.model2.Detail
import app.cyneza.CyneZaManager
import app.issue2.TitleLoader
import app.ui.util.ViewHelper
import com.android.volley.VolleyError
import com.ralvavan.dp.kioskkit.model.Title
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk
import com.ralvavan.utils.service.error.ConnectionError
import resources.IntegerRes
import resources.PushTarget
import items.ItemIdentifiable
import searchitems.CountItem
import searchitems.DividerItem
import searchitems.HeaderItem
import searchitems.PageItem
import java.net.HttpURLConnection

class IssueSearchImpl(_context: Context) : IssueSearch {
    private val context: Context = _context
    private val searchService = CyneZaManager.getInstance().serviceFactory.session
    private val presentation = CyneZaManager.getInstance().presentationFactory.renderer

    /**
     * Slot 0 holds the header and slot 1 the count, and pages of hits start at slot 2; reset
     * clears it.
     */
    private val results = PageSparseArray()

    private var issue: IssueKiosk? = null
    private var averageRating: Float = 0f

    /**
     * Offset for the next loadPage; only the search callback advances it, by one limit per new
     * page.
     */
    private var offset = 0

    override fun loadAll(query: String, issueId: String, bestZaveId: String, bestReaderId: String,
                         baseLimit: Int, endOffset: Int, listener: IssueSearch.IssueSearchListener) {
        reset()
        IssueSearchPager(query, issueId, bestZaveId, bestReaderId, baseLimit, endOffset, listener).run()
    }

    override fun loadPage(query: String, issueId: String, bestZaveId: String, bestReaderId: String, limit: Int, listener: IssueSearch.IssueSearchListener) {
        // Captured now so the request and its callback agree on the page even if offset moves
        // before the response arrives.
        val currentOffset = offset
        val detail = Detail.DetailBuilder().setName(query)
                .setLimit(limit)
                .setOffset(currentOffset)
                .setTitle(issueId)
                .setAuthor(bestZaveId)
                .setDescription(bestReaderId)
                .setPages(context.resources.getInteger(IntegerRes.searchPages))
                .build()
        val task = IssueSearchTask(detail, listener, currentOffset, query, limit)
        // reset clears issue, so the first page after loadAll always loads the title first; if no
        // kiosk comes back, the listener gets an empty list and the search is not sent.
        if (issue != null) {
            task.run()
        } else presentation.loadTitle(issueId, object : TitleLoader.TitleResultListener {
            override fun onResult(kiosk: IssueKiosk?, title: Title?, error: ConnectionError?) {
                if (kiosk != null) {
                    issue = kiosk
                    averageRating = ViewHelper.getCoverRatio(kiosk.metaDatas)
                    task.run()
                } else listener.onResult(mutableListOf(), false, 0, error!!)
            }
        })
    }

    override fun reset() {
        offset = 0
        results.clear()
        issue = null
        averageRating = 0f
    }

    private inner class IssueSearchPager(private val query: String, private val issueId: String, private val bestZaveId: String,
                                         private val bestReaderId: String, private val baseLimit: Int, private val endOffset: Int,
                                         private val listener: IssueSearch.IssueSearchListener
    ) : Runnable {
        /**
         * Counts pages requested by this pager only; loadPage reads the outer offset, which the
         * search callback advances.
         */
        private var offset = 0

        override fun run() =
                loadPage(query, issueId, bestZaveId, bestReaderId, baseLimit, IssueSearchPageListener())

        private inner class IssueSearchPageListener : IssueSearch.IssueSearchListener {
            // Intermediate pages are not forwarded: the pager calls loadPage again while another
            // baseLimit stays below endOffset. With baseLimit 20 and endOffset 60, pages at 0, 20
            // and 40 are loaded, and only the third result reaches the listener, reported with
            // lastOffset 60.
            override fun onResult(pages: List<ItemIdentifiable>, moreToLoad: Boolean, lastOffset: Int, error: ConnectionError) =
                    if (ConnectionError.isSuccess(error) && offset + baseLimit < endOffset) {
                        offset += baseLimit
                        run()
                    } else listener.onResult(pages, moreToLoad, endOffset, error)

        }
    }

    private inner class IssueSearchTask(private val detail: Detail, private val listener: IssueSearch.IssueSearchListener,
                                        private val currentOffset: Int, private val query: String, private val limit: Int
    ) : Runnable {

        override fun run() = searchService.fetchItems(259, detail, IssueSearchCallback<Any>())

        private inner class IssueSearchCallback<T> : ResultCallback<PageSearchResult> {
            override fun onResult(quotes: PageSearchResult?, request: Int, error: ConnectionError) {
                // An HTTP 400 from Volley ends loading for this query: a divider is appended once
                // and moreToLoad is false.
                val badRequest = isBadRequest(error)
                if (badRequest) {
                    // a rejected request closes the list with a single divider
                    val last = listOf(DividerItem())
                    if (!results.containsLast(last)) {
                        results.put(results.size(), last)
                    }
                    listener.onResult(results.allPages().toMutableList(), false, currentOffset, error)
                    return
                }

                if (quotes != null) {
                    // slots 0 and 1 hold the issue header and the result count, hit pages follow
                    if (results.isEmpty()) {
                        val hi = HeaderItem()
                        hi.setIssue(issue)
                        hi.setCoverRatio(averageRating)
                        results.put(0, listOf<ItemIdentifiable>(hi))
                        results.put(1, listOf<ItemIdentifiable>(CountItem(quotes.getTotal(), query, PushTarget.pageResults)))
                    }
                    val hits = quotes.getHits()
                    if (hits != null) {
                        // Advances only when this response is for the newest offset, so a repeated
                        // answer for an earlier page does not skip ahead.
                        if (offset <= currentOffset) {
                            offset += limit
                        }
                        // With limit 20, offset 0 goes to slot 2 and offset 40 to slot 4; a
                        // repeated offset replaces its slot.
                        val page = currentOffset / limit + 2

                        results.put(page, hits.map { PageItem(it) })
                    }
                }
                // A full page suggests more hits exist; a short, empty or missing page ends
                // paging.
                val moreToLoad = quotes?.getHits()?.let { it.size >= limit } == true
                listener.onResult(results.allPages().toMutableList(), moreToLoad, offset, error)
            }
        }

        private fun isBadRequest(error: ConnectionError): Boolean {
            val iess = error.internalError
            return iess is VolleyError && iess.networkResponse != null && iess.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST
        }
    }
}
