/*
 * Posts the caller's recent-history list to liveData from an IO coroutine and loads nothing
 * itself; each call posts again.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.model.Issue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecentReadMagazineViewModel : BaseViewModel<List<Issue>>() {

    fun getData(recentHistory: List<Issue>) {
        viewModelScope.launch(Dispatchers.IO) {
            liveData.postValue(recentHistory)
        }
    }

}
