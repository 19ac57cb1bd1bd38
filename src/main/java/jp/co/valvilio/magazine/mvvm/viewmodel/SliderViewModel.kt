/*
 * Loads slider items in a background IO coroutine tied to the view model's lifetime and publishes
 * the slider list from the repository response to the shared live data; a refresh repeats the load
 * with the web-service flag.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.mvvm.model.Slider
import jp.co.valvilio.magazine.mvvm.model.repository.SliderRepository
import jp.co.valvilio.magazine.util.ConstUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SliderViewModel : BaseViewModel<List<Slider>>() {

    private val sliderRepository = SliderRepository.getInstance()

    override fun getData(flag: ConstUtil.Flag) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = sliderRepository.getData(flag)
            // postValue is needed because this runs off the main thread, where setValue would
            // throw.
            liveData.postValue(response.sliderList)
        }
    }

    override fun refreshData() {
        getData(ConstUtil.Flag.FLAG_WEBSERVICE)
    }
}
