package jp.co.valvilio.sdtd.user.account

import account.AccountManager
import android.content.Context

/**
 * Start of the account SDK: the app calls [Companion.initialize] from its Application.
 */
class AccountSdk private constructor() {

    companion object {
        fun initialize(context: Context) {
            AccountManager.initialize(context)
        }
    }
}
