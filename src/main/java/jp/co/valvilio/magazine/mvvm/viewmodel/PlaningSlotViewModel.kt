/*
 * Fetches planning-slot data on the IO dispatcher into liveData, while getIssues, a suspend call
 * that the caller must run in its own coroutine, passes each non-null issue emission for the given
 * ids to a callback.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.mvvm.model.repository.PlaningSlotRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaningSlotViewModel : BaseViewModel<Map<Boolean, Map<Int, List<String>>>>() {

    private val planingSlotRepository = PlaningSlotRepository.getInstance()

    suspend fun getIssues(issuesIds: List<String>, notifyIssuesData: NotifyIssuesData) {
        planingSlotRepository.getIssues(issuesIds).collect {
            if (it != null) {
                notifyIssuesData.updateData(it)
            }
        }
    }

    override fun getData() {
        viewModelScope.launch(Dispatchers.IO) {
            planingSlotRepository.getDataFromRemoteApi().collect {
                // Posts when nothing is set yet or when the string form differs, so unchanged data
                // does not notify observers again.
                if (liveData.value == null || liveData.value.toString() != it.toString()) {
                    liveData.postValue(it)
                }
            }
        }
    }

    override fun refreshData() {
        getData()
    }

}
