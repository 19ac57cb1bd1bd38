/*
 * Loads titles from the title service in three ways: all titles, titles by category id, and titles
 * by keyword. Each runs on the IO dispatcher and passes results to
 * TitleResultHandler.dispatchTitles through a DataDispatcher built from the caller's listener and
 * strategy. Each call keeps its own titleOldList, and mergeTitles decides for each callback
 * whether that batch is dispatched. searchTitles also logs every result before that check.
 */
@file:JvmName("RalvavanTitleLoader")

package jp.co.valvilio.magazine.provider.ralvavan

import com.ralvavan.dp.kioskkit.model.Title
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// True when both lists have the same size and every title id also appears in the old list.
private fun sameTitleIds(titleList: List<Title>, titleOldList: List<Title>): Boolean {
    if (titleList.size == titleOldList.size) {
        // Ids are only checked for presence, so order and duplicates are ignored: new [a, a]
        // against old [a, b] gives true.
        return titleList.all { title -> titleOldList.any { oldTitle -> oldTitle.id == title.id } }
    }
    return false
}

/**
 * A null batch returns false. The first non-null batch is copied into titleOldList and returns
 * true. After that, a batch returns true only when sameTitleIds finds a different size or an id
 * that is missing from the stored list. For example, with [a, b] stored, [b, a] gives false and
 * [a, c] gives true.
 */
private fun mergeTitles(titleOldList: ArrayList<Title>, aqfTitles: List<Title>?): Boolean {
    if (aqfTitles != null) {
        if (titleOldList.isEmpty()) {
            titleOldList.addAll(aqfTitles)
            return true
        } else if (!sameTitleIds(aqfTitles, titleOldList))
            return true
    }
    return false
}


fun loadTitles(listener: LoadListener<MutableList<jp.co.valvilio.magazine.model.Title>>, dispatchStrategy: DataDispatcher.Strategy) {
    val dispatcher = DataDispatcher(listener, dispatchStrategy)

    CoroutineScope(Dispatchers.IO).launch {
        // Created inside each launch, so the stored list spans only the callbacks of this one
        // request.
        val titleOldList = ArrayList<Title>()
        TitleResultHandler.getInstance().titleService?.loadTitlesPage(259) { titles, code, error ->
            if (mergeTitles(titleOldList, titles)) {
                TitleResultHandler.getInstance().dispatchTitles(dispatcher, titles, code, error)
            }
        }
    }
}

fun loadTitlesByCategory(categoryId: String, listener: LoadListener<MutableList<jp.co.valvilio.magazine.model.Title>>, dispatchStrategy: DataDispatcher.Strategy) {
    val dispatcher = DataDispatcher(listener, dispatchStrategy)

    CoroutineScope(Dispatchers.IO).launch {
        val titleOldList = ArrayList<Title>()
        TitleResultHandler.getInstance().titleService?.loadTitlesByFilter(categoryId, 259) { titles, code, error ->
            if (mergeTitles(titleOldList, titles)) {
                TitleResultHandler.getInstance().dispatchTitles(dispatcher, titles, code, error)
            }
        }
    }
}

fun searchTitles(keyword: String, listener: LoadListener<MutableList<jp.co.valvilio.magazine.model.Title>>, dispatchStrategy: DataDispatcher.Strategy) {

    CoroutineScope(Dispatchers.IO).launch {
        val titleOldList = ArrayList<Title>()
        TitleResultHandler.getInstance().titleService?.loadTitlesByCategory(keyword, 259) { titles, code, error ->
            TitleResultHandler.getInstance().logResult("searchTitle($keyword)", titles, code, error)
            if (mergeTitles(titleOldList, titles)) {
                TitleResultHandler.getInstance().dispatchTitles(DataDispatcher(listener, dispatchStrategy), titles, code, error)
            }
        }
    }

}
