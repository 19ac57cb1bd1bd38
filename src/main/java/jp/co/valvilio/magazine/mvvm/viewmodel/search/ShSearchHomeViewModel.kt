/*
 * Builds the list of section type codes for the search home screen and posts it from a background
 * coroutine. Code 1, held as purchasedType, is added only for users who are neither preview users
 * nor logged in as B2B; codes 2 and 3 are always included.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel.search

import androidx.lifecycle.viewModelScope
import jp.co.valvilio.magazine.mvvm.viewmodel.BaseViewModel
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.LoginManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The dispatcher can be injected and defaults to IO.
 */
class ShSearchHomeViewModel @JvmOverloads constructor(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel<List<Int>>() {

    override fun getData(flag: ConstUtil.Flag) {
        viewModelScope.launch(ioDispatcher) {
            val purchasedType = 1

            val listType: MutableList<Int>

            // Preview and B2B users don't get the first section type
            if (LoginManager.getInstance().isPreviewUser || LoginManager.getInstance().isB2bLoggedIn) {
                listType = mutableListOf(
                    2,
                    3
                )
            } else {
                listType = mutableListOf(
                    purchasedType,
                    2,
                    3
                )
            }

            // For example, a preview user receives [2, 3], while a regular user receives [1, 2,
            // 3].
            liveData.postValue(listType)
        }
    }

    override fun refreshData() {
        getData()
    }
}
