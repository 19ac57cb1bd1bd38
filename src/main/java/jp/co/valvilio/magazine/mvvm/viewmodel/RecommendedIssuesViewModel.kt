/*
 * Fetches recommended issues through a repository created for each view model and posts every
 * emission to liveData from an IO coroutine with no change check; refreshData runs the same fetch
 * again.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.repository.RecommendedIssuesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecommendedIssuesViewModel : BaseViewModel<List<Issue>>() {

  private val recommendedRepository = RecommendedIssuesRepository()

  override fun getData() {
    viewModelScope.launch(Dispatchers.IO) {
      recommendedRepository.getDataFromRemoteApi().collect {
        liveData.postValue(it)
      }
    }
  }


  override fun refreshData() {
    getData()
  }


}
