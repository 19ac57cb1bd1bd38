/*
 * Feeds trend-word lists to observers by collecting a repository flow into the inherited liveData.
 * getData lets the flag choose how the repository fetches, and refreshData always asks for the web
 * service.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel.search

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.mvvm.model.repository.ShTrendWordRepository
import jp.co.valvilio.magazine.mvvm.model.response.TrendWordList
import jp.co.valvilio.magazine.mvvm.viewmodel.BaseViewModel
import jp.co.valvilio.magazine.util.ConstUtil
import kotlinx.coroutines.launch

class ShTrendWordViewModel @JvmOverloads constructor(
    private val shTrendWordRepository: ShTrendWordRepository = ShTrendWordRepository.getInstance()
) : BaseViewModel<TrendWordList?>() {
    override fun getData(flag: ConstUtil.Flag) {
        val data = shTrendWordRepository.getDataWithListener(flag)
        // Collection runs in viewModelScope, so it stops when the view model is cleared.
        viewModelScope.launch {
            data.collect {
                liveData.value = it as TrendWordList
            }

        }

    }

    override fun refreshData() {
        getData(ConstUtil.Flag.FLAG_WEBSERVICE)
    }
}
