/*
 * Declares a title search that loads one page or consecutive pages up to an end offset, reporting
 * accumulated items through the nested listener.
 */
package app.search2

import com.ralvavan.utils.service.error.ConnectionError
import items.ItemIdentifiable

interface TitleSearch {

    fun loadAll(query: String, baseLimit: Int, endOffset: Int, listener: TitleSearchListener)

    fun loadPage(query: String, limit: Int, listener: TitleSearchListener)


    interface TitleSearchListener {

        fun onResult(issues: List<@JvmSuppressWildcards ItemIdentifiable>, moreToLoad: Boolean, lastOffset: Int, error: ConnectionError)

    }
}
