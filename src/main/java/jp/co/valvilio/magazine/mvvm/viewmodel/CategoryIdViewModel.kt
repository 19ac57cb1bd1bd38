/*
 * Keeps one LiveData for each category id and fills it from a repository flow on the IO
 * dispatcher, with one job per id.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.repository.CategoryRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CategoryIdViewModel : ViewModel() {
    private val categoryRepository = CategoryRepository.getInstance()

    private val categoryLiveDataMap = HashMap<String, MutableLiveData<List<Issue>>>()

    private val categoryJobMap = HashMap<String, Job>()

    /**
     * The LiveData is created on first request and the same one is returned later, so call this
     * before getCategoryById.
     */
    fun getCategoryLiveData(categoryId: String): MutableLiveData<List<Issue>> {
        var liveData = categoryLiveDataMap[categoryId]
        if (liveData == null) {
            liveData = MutableLiveData<List<Issue>>()
            categoryLiveDataMap[categoryId] = liveData
        }
        return liveData
    }

    fun refreshAllCategoryData() {
        // Reloads only ids that already have a LiveData.
        categoryLiveDataMap.keys.forEach {
            getCategoryById(it)
        }
    }

    fun getCategoryById(categoryId: String) {
        // The earlier job is cancelled first, so an older collect can't post stale results over
        // newer ones.
        categoryJobMap[categoryId]?.cancel()
        categoryJobMap[categoryId] = this@CategoryIdViewModel.viewModelScope.launch(Dispatchers.IO) {
            categoryRepository.getCategoryByCategoryId(categoryId).collect {
                // postValue is used because this runs off the main thread; results for an id with
                // no LiveData are dropped.
                categoryLiveDataMap[categoryId]?.postValue(it)
            }
        }
    }
}
