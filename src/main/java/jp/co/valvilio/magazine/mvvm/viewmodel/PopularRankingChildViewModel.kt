/*
 * Loads ranked magazine issues for one category on the IO dispatcher and posts every emission to
 * liveData; refreshData just runs the same load again.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.model.ListMagazineInfo
import jp.co.valvilio.magazine.mvvm.model.repository.PopularRankingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PopularRankingChildViewModel : BaseViewModel<List<ListMagazineInfo>>() {

  private val popularRankingRepository = PopularRankingRepository.getInstance()

  /**
   * Read when each load runs, so assign it before calling getData.
   */
  var categoryId: String = "-1"

  override fun getData() {
    viewModelScope.launch(Dispatchers.IO) {
      popularRankingRepository.getIssues(categoryId).collect {
        liveData.postValue(it)
      }
    }
  }

  override fun refreshData() {
    getData()
  }
}
