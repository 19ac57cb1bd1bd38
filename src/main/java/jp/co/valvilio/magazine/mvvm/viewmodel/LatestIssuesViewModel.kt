/*
 * Feeds liveData on the main thread with each value the repository's remote flow emits; refreshing
 * repeats that load.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.mvvm.model.repository.LatestIssuesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LatestIssuesViewModel : AllLatestIssuesViewModel() {

    private val latestIssuesRepository = LatestIssuesRepository.getInstance()

    override fun getData() {

        viewModelScope.launch(Dispatchers.Main) {
            // collect suspends until the flow ends, so the call below waits for it.
            latestIssuesRepository.getDataFromRemoteApi().collect {
                liveData.value = it
            }


            latestIssuesRepository.getAllLatestIssues()


        }
    }

    override fun refreshData() {

        getData()
    }
}
