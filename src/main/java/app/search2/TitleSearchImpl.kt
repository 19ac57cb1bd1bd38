/*
 * Searches titles and keeps each fetched page in a PageSparseArray, so every callback delivers the
 * full flattened list. loadPage captures the shared offset and sends a suggestions request. The
 * callback stores a count slot once, puts each page of hits in its own slot and advances the
 * offset. For each hit, pickBestContent chooses one of its contents through OptionSelector.
 * loadAll resets the state and lets a pager repeat loadPage, forwarding only the final result.
 */
package app.search2

import android.content.Context
import android.text.TextUtils
import app.callback2.ResultCallback
import app.json.IssueSearchResult
import app.model2.Item
import app.option.LabelledOption
import app.option.OptionSelector
import app.cyneza.CyneZaManager
import com.android.volley.VolleyError
import com.ralvavan.dp.connection.model.SourceInfo
import com.ralvavan.utils.service.error.ConnectionError
import items.ItemIdentifiable
import searchitems.CountItem
import searchitems.DividerItem
import searchitems.IssueItem
import java.net.HttpURLConnection

class TitleSearchImpl(_context: Context) : TitleSearch {
    val context: Context = _context
    private val searchService = CyneZaManager.getInstance().serviceFactory.session
    private val results = PageSparseArray()
    /**
     * Offset for the next loadPage; only the response callback advances it.
     */
    private var offset = 0

    override fun loadAll(query: String, baseLimit: Int, endOffset: Int, listener: TitleSearch.TitleSearchListener) {
        reset()
        TitleSearchPager(query, baseLimit, endOffset, listener).run()
    }

    override fun loadPage(query: String, limit: Int, listener: TitleSearch.TitleSearchListener) {
        // Fixed before the request so its callback files the page under the offset that was asked
        // for.
        val currentOffset = offset
        val item = Item.ItemBuilder()
                .setName(query)
                .setLimit(limit)
                .setOffset(currentOffset)
                .build()
        searchService.fetchSuggestions(259, item, object : ResultCallback<IssueSearchResult> {
            override fun onResult(issues: IssueSearchResult?, request: Int, error: ConnectionError) {
                // An HTTP 400 from Volley stops paging: a divider is appended unless the last slot
                // already equals one, and moreToLoad is false.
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

                if (issues != null) {
                    // slot 0 holds the result count, hit pages follow
                    if (results.isEmpty())
                        results.put(0, listOf(CountItem(issues.total, query)))
                    val ih = issues.hits
                    if (ih != null) {
                        // Only a response for the newest offset moves it on, so a repeated earlier
                        // page leaves it unchanged.
                        if (offset <= currentOffset) {
                            offset += limit
                        }
                        // Slot 0 holds the count, so with limit 20, offset 0 fills slot 1 and
                        // offset 40 fills slot 3.
                        val page = currentOffset / limit + 1

                        results.put(page, ih.map { IssueItem.fromHit(it, pickBestContent(context, it.contents), query) })
                    }
                }
                val moreToLoad = issues?.hits?.let { it.size >= limit } == true
                listener.onResult(results.allPages().toMutableList(), moreToLoad, offset, error)
            }

            private fun isBadRequest(error: ConnectionError): Boolean {
                val iess = error.internalError
                return iess is VolleyError && iess.networkResponse != null && iess.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST
            }
        })
    }

    private fun pickBestContent(context: Context, contents: List<IssueSearchResult.IssueHit.IssueHitContent>): IssueSearchResult.IssueHit.IssueHitContent? {
        // Contents without a readerId are dropped. Each remaining one becomes an option built from
        // its display properties, enabled when it is the default and labelled with its zaveId, and
        // is mapped back to its content; equal options collapse in toMap, which keeps the last.
        val options = contents.filter { !TextUtils.isEmpty(it.readerId) }.map {
            LabelledOption.Builder().setDensity(SourceInfo.ScreenDensity.fromString(it.screenDensity))
                    .setDiagonal(if (it.diagonal != null) it.diagonal.toFloat() else 0f)
                    .setKind(SourceInfo.SourceKind.fromString(it.kind))
                    .setResolution(it.resolution)
                    .setSize(SourceInfo.ScreenSize.fromString(it.screenSize))
                    .setType(SourceInfo.SourceType.fromString(it.type))
                    .enabled(it.isDefault)
                    .label(it.zaveId)
                    .build() to it
        }.toMap()
        // The map lookup yields null when the selected option is not one of the keys.
        val selected = OptionSelector().select(context, options.keys, SourceInfo.SourceType.CONTENT, SourceInfo.FormatType.UNKNOW)
        return options[selected]
    }

    fun reset() {
        offset = 0
        results.clear()
    }

    private inner class TitleSearchPager(private val title: String,
                                         private val baseLimit: Int,
                                         private val endOffset: Int,
                                         private val listener: TitleSearch.TitleSearchListener
    ) : Runnable {
        /**
         * Pages requested by this pager; the request itself uses the outer offset.
         */
        private var offset = 0

        override fun run() = loadPage(title, baseLimit, TitleSearchPageListener())

        private inner class TitleSearchPageListener : TitleSearch.TitleSearchListener {
            // With baseLimit 20 and endOffset 60, pages at 0, 20 and 40 are fetched, and the last
            // result is forwarded with lastOffset 40, the pager's own count.
            override fun onResult(issues: List<ItemIdentifiable>, moreToLoad: Boolean, lastOffset: Int, error: ConnectionError) =
                    if (ConnectionError.isSuccess(error) && offset + baseLimit < endOffset) {
                        offset += baseLimit
                        run()
                    } else listener.onResult(issues, moreToLoad, offset, error)

        }
    }
}
