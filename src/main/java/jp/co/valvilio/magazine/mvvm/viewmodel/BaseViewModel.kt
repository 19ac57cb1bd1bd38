/*
 * Holds one LiveData, given out as mutable through liveData and as read-only through
 * getNonMutableLiveData; getData with no argument passes the cache flag.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import jp.co.valvilio.magazine.util.ConstUtil

abstract class BaseViewModel<T> : ViewModel() {
    private val _liveData = MutableLiveData<T>()
    val liveData get() = _liveData
    open fun refreshData() {}

    open fun getData(flag: ConstUtil.Flag) {}

    open fun getData() {
        getData(ConstUtil.Flag.FLAG_CACHE)
    }

    fun getNonMutableLiveData(): LiveData<T> {
        return _liveData
    }
}
