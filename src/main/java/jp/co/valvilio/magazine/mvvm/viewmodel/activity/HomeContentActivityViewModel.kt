/*
 * Remembers which footer screen is selected, starting at home, across configuration changes.
 */
package jp.co.valvilio.magazine.mvvm.viewmodel.activity

import androidx.lifecycle.ViewModel
import jp.co.valvilio.magazine.R

class HomeContentActivityViewModel : ViewModel() {
    var selectScreenId: Int = R.id.footer_home
}
