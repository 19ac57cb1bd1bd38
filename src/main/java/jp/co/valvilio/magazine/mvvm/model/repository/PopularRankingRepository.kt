/*
 * Adapts provider callbacks to coroutines. getCategories suspends for a single Categories result,
 * reordered for the magazine list, and never returns null. getIssues streams ranking entries for a
 * category id as ListMagazineInfo lists and stays open until the collector cancels. Both are
 * reached through one lazily created shared instance.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import app.home.CategoriesProvider
import app.home.RankingProvider
import io.realm.RealmList
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.listmagazine.ListMagazineCategoryFragment
import jp.co.valvilio.magazine.model.ListMagazineInfo
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

open class PopularRankingRepository {

    suspend fun getCategories(): Categories {
        // The continuation can be resumed only once. The isActive guard before resume skips any
        // result that arrives after cancellation or after an earlier resume.
        return suspendCancellableCoroutine { continuation ->
            CategoriesProvider.getInstance().loadCategories(object : LoadListener<Categories?> {
                override fun onLoaded(items: Categories?, status: LoadListener.LoadStatus, error: RemException?) {
                    if (items != null && !items.isEmpty) {
                        val newCategories = RealmList<Category?>()
                        // regulate is applied in MAGAZINE_LIST order. Then the categories are
                        // copied, in their resulting order, into a new RealmList that replaces
                        // items.categories.
                        items.regulate(Categories.Order.MAGAZINE_LIST)
                        for (category in items.categories) {
                            newCategories.add(category)
                        }
                        items.categories = newCategories
                    }
                    // A null result becomes an empty Categories(). An empty non-null result is
                    // passed through unchanged.
                    if (continuation.isActive) continuation.resume(items ?: Categories())
                }
            }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
        }
    }


    suspend fun getIssues(_categoryId: String): Flow<List<ListMagazineInfo>> {
        return callbackFlow {
            // The id "-1" is sent to the provider as "all". For example, "-1" becomes "all", while
            // "12" stays "12".
            val categoryId = if(_categoryId == "-1") "all" else _categoryId
            var listener: ListMagazineCategoryFragment.RankingIssueListener? = ListMagazineCategoryFragment.RankingIssueListener { issues ->
                val listMagazineInfos = ArrayList<ListMagazineInfo>()
                if (issues != null) {
                    for (issue in issues) {
                        listMagazineInfos.add(ListMagazineInfo(issue.issue, issue, true))
                    }
                    trySend(listMagazineInfos)
                } else {
                    // Null issues emit an empty list, so collectors cannot tell a null result from
                    // a ranking with no entries.
                    trySend(emptyList())
                }
            }
            // The !! holds here because listener was assigned just above.
            RankingProvider.getInstance().loadRanking(categoryId, listener!!)
            // Drop the listener once the collector stops
            awaitClose {
                listener = null
            }
        }
    }

    companion object {
        @Volatile
        private var instance: PopularRankingRepository? = null

        /**
         * Same double-checked locking as the other repositories: the volatile read plus a locked
         * recheck give one instance.
         */
        fun getInstance(): PopularRankingRepository {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = PopularRankingRepository()
                    }
                }
            }
            return instance!!
        }

    }

}
