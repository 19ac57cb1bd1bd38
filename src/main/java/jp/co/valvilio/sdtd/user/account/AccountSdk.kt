package jp.co.valvilio.sdtd.user.account

import account.AccountManager
import android.content.Context

/**
 * Start of the account SDK: the app calls [Companion.initialize] from its Application; the user
 * module behind [AccountManager] is built from that context on its first use, off the main thread.
 */
class AccountSdk private constructor() {

    companion object {
        fun initialize(context: Context) {
            AccountManager.initialize(context)
        }
    }
}
