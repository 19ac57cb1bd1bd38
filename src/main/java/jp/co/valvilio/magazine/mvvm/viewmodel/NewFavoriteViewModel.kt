/*
 * Publishes a favorite issue list supplied by the caller to liveData on the main thread, without
 * any repository lookup.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.model.Issue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewFavoriteViewModel : BaseViewModel<List<Issue>>() {

    fun getData(favoriteIssues: List<Issue>) {
        viewModelScope.launch(Dispatchers.Main) {
            liveData.value = favoriteIssues
        }
    }
}
