/*
 * Fetches categories on an injectable dispatcher within the view model scope and publishes them to
 * the base live data; a refresh repeats the fetch.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel.search

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.mvvm.model.repository.ShCategoryRepository
import jp.co.valvilio.magazine.mvvm.viewmodel.BaseViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShCategoryViewModel @JvmOverloads constructor(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<List<Category?>>() {

    override fun getData() {
        viewModelScope.launch(ioDispatcher) {
            val response = ShCategoryRepository.getCategories()
            // When the response or its category list is null, nothing is posted, so observers keep
            // the previous value.
            response?.categories?.let {
                liveData.postValue(it)
            }
        }
    }

    override fun refreshData() {
        getData()
    }
}
