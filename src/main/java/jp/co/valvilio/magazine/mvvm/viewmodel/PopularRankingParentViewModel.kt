/*
 * Loads ranking categories on the IO dispatcher and wraps them, copying the last category to the
 * front and the first to the end. The wrapped list is posted only when it differs from the copy
 * kept in immutableCategories, and isDataNew records which case happened.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.mvvm.model.repository.PopularRankingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PopularRankingParentViewModel : BaseViewModel<List<Category>>() {

  private val popularRankingRepository = PopularRankingRepository.getInstance()
  val currentPageId = MutableLiveData<Int>()
  val immutableCategories = arrayListOf<Category>()
  var onActivityDestroyed = false
  var isDataNew = false

  override fun getData() {

    viewModelScope.launch(Dispatchers.IO) {
      val categories = popularRankingRepository.getCategories()?.categories

      val tempCategories = arrayListOf<Category>()
      // A null response changes nothing, and that includes isDataNew.
      if (categories != null) {
        if (!categories.isEmpty()) {
          // Example: [A, B, C] becomes [C, A, B, C, A], while an empty list stays empty.
          tempCategories.add(0, categories[categories.size - 1])
          tempCategories.addAll(categories)
          tempCategories.add(categories.first())
        }

        // when the data has not changed, don't update the livedata
        if (!Category.isEqual(tempCategories, immutableCategories)) {
          isDataNew = true
          immutableCategories.clear()
          immutableCategories.addAll(tempCategories.toList())
          liveData.postValue(tempCategories)
        } else {
          isDataNew = false
        }
      }
    }
  }

  override fun refreshData() {
    getData()
  }

}
