/*
 * Turns callback-based category and issue loads into coroutine results. The two suspend functions
 * each wait for a provider callback and resume once with a list of CategoryInfo, while
 * getCategoryByCategoryId returns a Flow that emits every non-null issue list the provider
 * delivers. A single shared instance is created lazily through getInstance.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import app.home.CategoriesProvider
import home.FavoriteCategoriesProvider
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.FavoriteCategories
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class CategoryRepository {
    companion object {
        @Volatile
        private var instance: CategoryRepository? = null

        fun getInstance() = instance ?: synchronized(this) {
            instance ?: CategoryRepository().also { instance = it }
        }
    }
    suspend fun getFavoriteCategories(): List<CategoryInfo> = suspendCancellableCoroutine { continuation ->
        var isContinuationResumed = false
        val categoryFavorite = FavoriteCategoriesProvider.getInstance()
        categoryFavorite.load(object: LoadListener<FavoriteCategories> {
            override fun onLoaded(results: FavoriteCategories?, status: LoadListener.LoadStatus, e: RemException?) {
                // The listener can be called more than once, and resuming a continuation twice
                // throws IllegalStateException, so the flag limits this to one resume. Null
                // results are ignored, so the caller stays suspended until a non-null result
                // arrives or the coroutine is cancelled.
                if (results != null && !isContinuationResumed)  {
                    // When toCategories returns null, a default Categories instance is mapped
                    // instead of failing.
                    val categories = results.toCategories() ?: Categories()
                    continuation.resume(categories.categories.map { CategoryInfo(it.categoryId, it.categoryName, 0) })
                    isContinuationResumed = true
                }
            }
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    }

    suspend fun getNormalCategories(): List<CategoryInfo> = suspendCancellableCoroutine { continuation ->
        var isContinuationResumed = false
        val provider = CategoriesProvider.getInstance()

        provider.load(object : LoadListener<Categories> {
            override fun onLoaded(results: Categories?, status: LoadListener.LoadStatus, e: RemException?) {
                if (results != null && !isContinuationResumed) {
                    // The results are ordered by orderFavorite and the "-1" entry is dropped. For
                    // example, ids "3" (order 2), "-1" (order 0) and "5" (order 1) become ["5",
                    // "3"]. The !! throws if regulate returns null.
                    continuation.resume(results.regulate(Categories.Order.FAVORITE)!!
                        .categories.sortedBy { it.orderFavorite }
                        .filter { it.categoryId != "-1" }
                        .map { CategoryInfo(it.categoryId, it.categoryName, 0) })
                    isContinuationResumed = true
                }
            }
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER
        )
    }

    /**
     * Null issue lists are skipped. trySend does not suspend, so a value is dropped rather than
     * blocking the callback if the channel cannot take it.
     */
    fun getCategoryByCategoryId(categoryId : String): Flow<List<Issue>> {
        return callbackFlow {
            IssueProvider.getInstance()
                .getIssuesForTitle(categoryId) { issues, _, _ ->
                    if (issues != null) {
                        trySend(issues)
                    }
                }
            // Keep the flow open until the collector cancels
            awaitClose {

            }
        }
    }
}
