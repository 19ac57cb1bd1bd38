/*
 * Fetches MsInfoResponse from the repository singleton: getData publishes the result for the given
 * flag to liveData on the main thread, while the two suspend helpers return it to the caller
 * instead, fixed to the cache and webservice flags.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.mvvm.model.repository.MsInfoRepository
import jp.co.valvilio.magazine.mvvm.model.response.MsInfoResponse
import jp.co.valvilio.magazine.util.ConstUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MsInfoViewModel : BaseViewModel<MsInfoResponse>() {

    private val msInfoRepository = MsInfoRepository.getInstance()

    override fun getData(flag: ConstUtil.Flag) {
        viewModelScope.launch(Dispatchers.Main) {
            liveData.value = msInfoRepository.getData(flag)
        }
    }

    suspend fun getCacheData(): MsInfoResponse =
        msInfoRepository.getData(ConstUtil.Flag.FLAG_CACHE)

    suspend fun getMsInfoData(): MsInfoResponse =
        msInfoRepository.getData(ConstUtil.Flag.FLAG_WEBSERVICE)

    /**
     * Refresh never uses the cache flag.
     */
    override fun refreshData() {
        getData(ConstUtil.Flag.FLAG_WEBSERVICE)
    }

}
