/*
 * Turns the callback-based categories load into a suspend call. The provider's listener sorts
 * non-empty results into favorite order and keeps only categories whose id is not "-1". It then
 * resumes the coroutine with that result, or with an empty Categories when nothing was loaded.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import app.home.CategoriesProvider
import io.realm.RealmList
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object ShCategoryRepository {
    suspend fun getCategories(): Categories? = suspendCancellableCoroutine { cancellableContinuation ->
        CategoriesProvider.getInstance().load(object : LoadListener<Categories> {
            override fun onLoaded(data: Categories?, flag: LoadStatus, e: RemException?) {
                data?.let {
                    if (!it.isEmpty) {
                        val filteredCategories = RealmList<Category>()
                        // Sorting happens before the copy, so the filtered list keeps the favorite
                        // order.
                        data.regulate(Categories.Order.FAVORITE)
                        it.categories.forEach {category->
                            if(category.categoryId != "-1"){
                                filteredCategories.add(category)
                            }
                        }
                        data.categories = filteredCategories
                    }
                }
                // Once resumed or cancelled, the continuation is no longer active, so any later
                // listener call is skipped instead of resuming twice.
                if (cancellableContinuation.isActive)
                    cancellableContinuation.resume(data ?: Categories())
            }
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    }
}
