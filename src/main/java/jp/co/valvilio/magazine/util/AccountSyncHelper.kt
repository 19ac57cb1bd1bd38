/*
 * Decides, from the login state, what to do with the account after device registration. A preview
 * user is logged out, a logged-in user gets a token refresh and possibly the entry screen, and a
 * business login gets a background sync. Network work runs on one shared IO coroutine scope.
 * registerDevice sends the stored user's ids to the device-registration call, and every outcome
 * ends in syncAccount: success, failure, token failure, a thrown exception or a null user.
 */
package jp.co.valvilio.magazine.util

import android.content.Context
import session.UserSessionHolder
import app.api.response.BaseResponse
import jp.co.valvilio.magazine.provider.api.RaeApi
import jp.co.valvilio.magazine.provider.api.RingApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit.RetrofitError
import login.AppServices
import auth.AuthService

object AccountSyncHelper {
    /**
     * Scope on Dispatchers.IO that is created once and never cancelled here, so launched work is
     * not tied to any screen.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Runs inside signOut's coroutine right after the token refresh, so the access check sees the
     * state that refresh left behind.
     */
    private fun openEntryIfNotAccessible(context: Context) {
        if (!LoginManager.getInstance().canAccessContent()) {
            val loginIntent = Navigator.getInstance().createEntryIntent(context)
            context.startActivity(loginIntent)
        }
    }

    /**
     * Branches are tested in order, so a preview user is logged out even if also reported as
     * logged in; a user matching none of them causes nothing to happen.
     */
    fun syncAccount(context: Context) {
        if (LoginManager.getInstance().isPreviewUser()) {
            logout()
        } else if (LoginManager.getInstance().isLoggedIn()) {
            AppLogger.logMessage("aaaaa 1")
            signOut(context)
        } else if (LoginManager.getInstance().isB2bLoggedIn()) {
            syncApi()
        }
    }

    fun syncApi() {
        // Returns at once; a sync failure is only logged and never reaches the caller.
        scope.launch {
            try {
                AuthService.getInstance().sync()
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }
    }

    fun signOut(context: Context) {
        scope.launch {
            try {
                AppLogger.logMessage("aaaaa 1")
                val session = AppServices.getInstance().getSession()
                // Must complete before the access check below, since both run in sequence in the
                // same coroutine.
                session.refreshToken(session.getUserId())
                openEntryIfNotAccessible(context)
            } catch (e: Exception) {
                AppLogger.logMessage("aaaaa 1" + e)
                AppLogger.logException(e)
            }
        }
    }

    fun logout() {
        LoginManager.getInstance().onLogout()
    }

    fun registerDevice(context: Context) {
        scope.launch {
            // The user is read when the coroutine runs, not when registerDevice is called.
            val user = UserSessionHolder.getInstance().getUser()
            if (user != null) {
                try {
                    // Each of the three callbacks calls syncAccount, so the account step follows
                    // the registration whatever its result.
                    RingApi.getInstance().registerDevice2(user.easyId, user.deviceId, object : RaeApi.RequestCallback<BaseResponse> {
                        override fun onFailed(e: RetrofitError) {
                            AppLogger.logException(e)
                            syncAccount(context)
                        }

                        override fun onTokenRetrievalFailed(e: Exception) {
                            AppLogger.logException(e)
                            syncAccount(context)
                        }

                        override fun onSucceeded(data: BaseResponse) {
                            syncAccount(context)
                        }
                    })
                } catch (ex: Exception) {
                    // An exception thrown while starting the request takes the same path as a
                    // failed response.
                    AppLogger.logException(ex)
                    syncAccount(context)
                }
            } else {
                AppLogger.logText("user is null")
                syncAccount(context)
            }
        }
    }
}
