/*
 * Exposes search history as live data. getData registers a listener with the repository and
 * forwards each onChange list to observers. The repository is closed when the view model is
 * cleared.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel.search

import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.mvvm.model.repository.ShMySearchRepository
import jp.co.valvilio.magazine.mvvm.viewmodel.BaseViewModel
import app.search3.SearchHistoryListener

open class ShMySearchViewModel (
    private val shMySearchRepository: ShMySearchRepository = ShMySearchRepository.getInstance()
) : BaseViewModel<List<MySearchInfo>>() {

    override fun onCleared() {
        shMySearchRepository.close()
        super.onCleared()
    }

    override fun getData() {
        shMySearchRepository.getDynamicData(object : SearchHistoryListener{
            override fun onChange(data: List<MySearchInfo>) {
                // postValue lets this callback arrive on any thread.
                liveData.postValue(data)
            }
        })
    }

    override fun refreshData() {
        getData()
    }
}
