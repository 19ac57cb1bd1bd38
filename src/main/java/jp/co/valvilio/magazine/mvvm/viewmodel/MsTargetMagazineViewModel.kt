/*
 * Loads issues in two stages and mirrors a stored plan-changed flag. getData fetches countList
 * from the repository singleton, then collects getLimitedIssues and, inside each of its emissions,
 * getIssues, publishing a list only when its size or ids differ from the current one. A preference
 * listener set in init feeds changedPlanLiveData until onCleared removes it.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.repository.MsTargetMagazineRepository
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.SharedPrefUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MsTargetMagazineViewModel : BaseViewModel<List<Issue>>() {

    private val _mutableChangedPlanLiveData = MutableLiveData<Boolean>()
    val changedPlanLiveData: LiveData<Boolean>
        get() = _mutableChangedPlanLiveData

    /**
     * Whether the member's plan changed since the plan's magazines were last loaded (kept in the
     * preferences, which changedPlanLiveData follows).
     */
    val msPlanChanged: Boolean
        get() = SharedPrefUtil.BOOLEAN_KEY.IS_MS_PLAN_CHANGED.get()

    init {
        val key = SharedPrefUtil.BOOLEAN_KEY.IS_MS_PLAN_CHANGED
        // Sets value directly, which LiveData permits only on the main thread.
        key.setListener(key.name) {
            _mutableChangedPlanLiveData.value = it
        }
    }


    override fun getData(flag: ConstUtil.Flag) {


        viewModelScope.launch(Dispatchers.Main) {
            val repository = MsTargetMagazineRepository.getInstance()
            val countList = repository.getData(flag)

            repository.getLimitedIssues(countList).collect {
                val legacyData = liveData.value
                // Publishes only when there is no previous list, the size differs, or a new id
                // matches no old one; a same-size list of the same ids is skipped.
                if (legacyData == null || legacyData.size != it.size || !it.all { issue -> legacyData.any { legacy -> legacy.id == issue.id } }) {
                    liveData.value = it
                }
                // Nested: getIssues is collected again for every limited emission, and the outer
                // flow waits until it ends.
                repository.getIssues(countList).collect {
                    val legacyData = liveData.value
                    // With old ids 1,2, a new list 2,1 is skipped while 1,3 is published.
                    if (legacyData == null || legacyData.size != it.size || !it.all { issue -> legacyData.any { legacy -> legacy.id == issue.id } }) {
                        liveData.value = it
                    }
                }
            }
        }
    }


    val forceUpdateLiveData = MutableLiveData<Int>()

    //データ未取得、またはキャッシュ期限切れの場合のみ再取得する
    fun getMembershipAvailableList() {
        val repository = MsTargetMagazineRepository.getInstance()
        if (liveData.value == null || repository.isCacheExpired(repository.getMembershipAvailableList())) {
            getData(ConstUtil.Flag.FLAG_WEBSERVICE)
        }
    }

    override fun refreshData() {
        // Refresh always uses the webservice flag, ignoring the cache check in
        // getMembershipAvailableList.
        getData(ConstUtil.Flag.FLAG_WEBSERVICE)
    }

    override fun onCleared() {
        // Stops the listener writing into this cleared ViewModel.
        SharedPrefUtil.BOOLEAN_KEY.IS_MS_PLAN_CHANGED.removeListener()
        super.onCleared()

    }

    fun setMsPlanChanged(isChanged: Boolean) {
        SharedPrefUtil.BOOLEAN_KEY.IS_MS_PLAN_CHANGED.set(isChanged)
    }


}
