/*
 * Handles the SSO login and logout broadcasts. A login is only logged. A logout that carries a
 * user id also logs this app's current user out, on an IO coroutine, but only when that user is
 * signed in through B2C or MS.
 */
package jp.co.valvilio.magazine.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import auth.AuthService
import jp.co.valvilio.magazine.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import session.UserSessionHolder

class LoginReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // The extra may be missing; it is then null, which shows up in the logs.
        val userId = intent.getStringExtra(EXTRA_USER_ID)
        if (ACTION_APP_LOGIN == action) {
            AppLogger.log("sso logged in $userId")
        } else if (ACTION_APP_LOGOUT == action) {
            AppLogger.log("sso logged out $userId")
            // The SSO session ended: log out of this app as well

            val user = UserSessionHolder.getInstance().getCurrentUser()
            // An empty or missing userId means the app logout is skipped, even when a user is
            // signed in.
            if (user != null && (user.isB2CLoggedIn || user.isMsLoggedIn)
                    && !TextUtils.isEmpty(userId)) {
                // The scope is created here and not stored, so nothing keeps a handle to cancel
                // the logout once onReceive returns.
                CoroutineScope(Dispatchers.IO).launch { AuthService.getInstance().logout() }
            }
        }
    }
}

private const val ACTION_APP_LOGIN = "jp.co.valvilio.sdtd.user.APP_LOGIN"
private const val EXTRA_USER_ID = "userId"
private const val ACTION_APP_LOGOUT = "jp.co.valvilio.sdtd.user.APP_LOGOUT"
