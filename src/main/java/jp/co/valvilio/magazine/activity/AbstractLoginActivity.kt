/*
 * Base activity that runs several login paths and sends every failure to handleLoginError.
 * Password login goes straight to AuthService.login, while startLogin and loginWithBssId first
 * sign in through AccountManager and then either authorize or register a BSSID. Wi-Fi login
 * (retryLogin, checkWifiAndLocation) needs Wi-Fi, fine-location permission and an enabled GPS
 * provider before calling AuthService.loginByWifi. When a step fails after AccountManager sign-in,
 * the account is logged out before the error is shown. The loading dialog only exists after
 * onStart, so show and hide calls before then do nothing.
 */
package jp.co.valvilio.magazine.activity

import account.AccountManager
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.text.TextUtils
import auth.AuthService
import jp.co.valvilio.api.rae.engine.EngineException
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.auth.RemFreeAccessAuthenticator
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.dialog.CommonMessageDialog
import jp.co.valvilio.magazine.fragment.dialog.SubscriptionDialogFragment
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.CrashlyticsWrapper
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.NetworkUtil
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.magazine.view.CustomProgressDialog

abstract class AbstractLoginActivity : BaseToolbarActivity() {
    /**
     * Built anew in each onStart with cancelling disabled and dismissed in onStop; it stays null
     * until the first onStart, which the safe calls in show and hide rely on.
     */
    private var loadingDialog: CustomProgressDialog? = null
    /**
     * The last credentials tried; handleLoginError reads them only to pass them to the
     * trial-expired subscription dialog. For SSO login the password is null.
     */
    private var userName: String? = null
    private var password: String? = null
    private val userNameKey = "username"
    private val passwordKey = "password"
    /**
     * Shared callback for the Wi-Fi path and for failures caught before any network call. Unlike
     * the callbacks in performLogin and requestSsoLogin, its error branch does not log the account
     * out.
     */
    private val loginCallback = object : AuthService.AuthCallback {
        override fun onSuccess() {
            hideLoadingDialog()
            Navigator.getInstance().redirectToHome(this@AbstractLoginActivity)
        }

        override fun onError(e: Exception) {
            hideLoadingDialog()
            handleLoginError(e)
        }
    }

    private fun performLogin(userName: String, password: String) {
        val loginParameters = HashMap<String, String>()
        loginParameters[userNameKey] = userName
        loginParameters[passwordKey] = password
        AuthService.getInstance().login(loginParameters, object : AuthService.AuthCallback {
            override fun onSuccess() {
                hideLoadingDialog()
                Navigator.getInstance().redirectToHome(this@AbstractLoginActivity)
            }

            override fun onError(e: Exception) {
                // A failed login is followed by a logout, and the error is shown whatever the
                // logout outcome is.
                AccountManager.logout(object : AccountManager.AuthCallback<Void?> {
                    override fun onSuccess(aVoid: Void?) {
                        hideLoadingDialog()
                        handleLoginError(e)
                    }

                    // This e is the logout's own exception, which shadows the login error, so
                    // handleLoginError receives the logout failure here.
                    override fun onFailure(e: Exception) {
                        hideLoadingDialog()
                        handleLoginError(e)
                    }
                })
            }
        })
    }

    private fun checkLocationPermission() {
        // If permission is missing, a request is made and the flow resumes in
        // onRequestPermissionsResult with the same request code, which repeats the GPS check.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
        } else {
            if (isGpsEnabled()) {
                AuthService.getInstance().loginByWifi(loginCallback)
            } else {
                loginCallback.onError(RemException(RemException.Type.B2BWIFI_LOCATION_PERMISSION_ERROR))
            }
        }
    }

    // Token issuance refused for this client; reported to the user as a blocked IP
    private fun isClientNotPermitted(e: Exception): Boolean {
        // Both the error code and the exact message text must match. Any other wording falls
        // through to AccountManager.handleError in handleLoginError.
        return e is EngineException &&
                e.errorCode == "invalid_client" &&
                e.message == "client has no permission to publish token"
    }

    private fun isGpsEnabled(): Boolean {
        val locationManager = MagazineApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun startLogin(userName: String, password: String?,
                           callback: AccountManager.AuthCallback<Void?>?, isSsoLogin: Boolean) {
        this.userName = userName
        this.password = password
        showLoadingDialog()

        // The id is stored in single quotes, so a user name abc is recorded as 'abc'.
        CrashlyticsWrapper.instance.setCustomKey(CrashlyticsWrapper.StringKey.RAKUTEN_LOGIN_ID, "'$userName'")
        // Sign-in failure needs no logout here, because nothing was signed in. The exception is
        // recorded wrapped in a new Exception.
        AccountManager.login(userName, password, object : AccountManager.AuthCallback<Void?> {
            override fun onFailure(e: Exception) {
                CrashlyticsWrapper.instance.recordException(Exception(e))
                hideLoadingDialog()
                handleLoginError(e)
            }

            override fun onSuccess(aVoid: Void?) {
                // The callback and flag are passed on unchanged. requestSsoLogin decides between a
                // direct redirect and invoking the callback.
                requestSsoLogin(callback, isSsoLogin)
            }
        })
    }

    fun checkWifiAndLocation() {
        // Not being on Wi-Fi is reported as out of the Wi-Fi area, and no location permission is
        // requested.
        if (isNetworkUnavailable()) {
            loginCallback.onError(RemException(RemException.Type.B2BWIFI_OUT_OF_WIFI_AREA))
        } else {
            checkLocationPermission()
        }
    }

    fun retryLogin() {
        // The dialog is shown here because checkWifiAndLocation never shows it. Every outcome
        // hides it through loginCallback or a redirect.
        showLoadingDialog()
        checkWifiAndLocation()
    }

    fun login(userName: String, password: String) {
        // Any space rejects the name locally with no network call. For example, "a b" gives index
        // 1 and fails, while "ab" gives -1 and proceeds.
        if (TextUtils.indexOf(userName, ' ') != -1) {
            loginCallback.onError(RemException(RemException.Type.AUTH_INVALID_CREDENTIALS))
            return
        }

        this.userName = userName
        this.password = password
        showLoadingDialog()
        performLogin(userName, password)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // An empty result array occurs when the permission request is interrupted. An
                // empty result, a denial or GPS being off all lead to the same location-permission
                // error.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    isGpsEnabled()) {
                    AuthService.getInstance().loginByWifi(loginCallback)
                } else {
                    loginCallback.onError(RemException(RemException.Type.B2BWIFI_LOCATION_PERMISSION_ERROR))
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        loadingDialog = CustomProgressDialog(this)
        loadingDialog?.setCancelable(false)
    }

    override fun onStop() {
        super.onStop()
        loadingDialog?.dismiss()
    }

    /**
     * Order matters. The blocked-client check runs before AccountManager.handleError, so that
     * handler never sees this case. When handleError returns true it has dealt with e and nothing
     * more is shown. Non-RemException errors get the generic internal-error message.
     */
    protected open fun handleLoginError(e: Exception) {
        when {
            isClientNotPermitted(e) -> UiUtil.getInstance().showRemExceptionOnly(this, RemException(RemException.Type.BLOCKED_IP))
            AccountManager.handleError(this, e) -> return
            e is RemException -> {
                when (e.type) {
                    RemException.Type.TRIAL_EXPIRED ->
                        SubscriptionDialogFragment.show(
                            supportFragmentManager,
                            SubscriptionDialogFragment.DialogType.TRIAL_EXPIRED,
                            SubscriptionDialogFragment.ScreenType.LOGIN, userName, password, null)
                    RemException.Type.B2B_TRIAL_EXPIRED ->
                        CommonMessageDialog()
                            .setMessage(getString(R.string.b2b_trial_expired))
                            .setPositiveLabel(getString(R.string.ok))
                            .show(supportFragmentManager, "")
                    else -> UiUtil.getInstance().showRemExceptionOnly(this, e)
                }
            }
            else -> UiUtil.getInstance().showError(this, getString(R.string.error_app_internal))
        }
    }

    /**
     * Same sign-in as startLogin, but success continues with BSSID registration instead of
     * authorize. A failure is also written to the info log.
     */
    fun loginWithBssId(userId: String, password: String, bssId: String) {
        userName = userId
        this.password = password
        showLoadingDialog()

        CrashlyticsWrapper.instance.setCustomKey(CrashlyticsWrapper.StringKey.RAKUTEN_LOGIN_ID, "'$userId'")
        AccountManager.login(userId, password, object : AccountManager.AuthCallback<Void?> {
            override fun onFailure(e: Exception) {
                CrashlyticsWrapper.instance.recordException(Exception(e))
                hideLoadingDialog()
                handleLoginError(e)
                e.message?.let {
                    AppLogger.instance.logInfo("FreeAccess : $it")
                }
            }

            override fun onSuccess(aVoid: Void?) {
                freeAccessLogin(bssId)
            }
        })
    }

    /**
     * Registration has three outcomes. Success opens login or home for the BSSID, an error logs
     * out and then shows the error, and a message continues with authorize.
     */
    private fun freeAccessLogin(bssId: String) {
        val remFreeAccessAuthenticator = RemFreeAccessAuthenticator.getInstance()
        remFreeAccessAuthenticator.registerBssId(bssId, object : RemFreeAccessAuthenticator.FreeAccessListener {
            override fun onSuccess() {
                hideLoadingDialog()
                Navigator.getInstance().openLoginOrHome(this@AbstractLoginActivity, bssId, true)
            }

            override fun onError(e: Exception) {
                e.message?.let {
                    AppLogger.instance.logError("FreeAccess : $it")
                }
                // The inner onFailure's e is again the logout exception, not the registration
                // error.
                AccountManager.logout(object : AccountManager.AuthCallback<Void?> {
                    override fun onSuccess(aVoid: Void?) {
                        hideLoadingDialog()
                        handleLoginError(e)
                    }

                    override fun onFailure(e: Exception) {
                        e.message?.let {
                            AppLogger.instance.logError("FreeAccess : $it")
                        }
                        hideLoadingDialog()
                        handleLoginError(e)
                    }
                })
            }

            override fun onMessage(message: String) {
                // A message from the free-access registration is not treated as failure: login
                // continues through the authorize step without SSO redirect, and then redirects
                // as after a login.
                requestSsoLogin(object : AccountManager.AuthCallback<Void?> {
                    override fun onSuccess(aVoid: Void?) {
                        hideLoadingDialog()
                        Navigator.getInstance().redirectAfterLogin(this@AbstractLoginActivity)
                    }

                    override fun onFailure(e: Exception) {
                        hideLoadingDialog()
                        handleLoginError(e)
                    }
                }, false)
                message?.let {
                    AppLogger.instance.logInfo(it)
                }
            }
        })
    }

    private fun isNetworkUnavailable(): Boolean {
        // Only Wi-Fi counts, so a device on mobile data is treated as having no network.
        return !NetworkUtil.getInstance().isOnWifi()
    }

    /**
     * When authorize succeeds and isSsoLogin is true, the redirect happens directly and callback
     * is ignored. When it is false, only callback?.onSuccess runs, so a null callback ends the
     * flow here.
     */
    private fun requestSsoLogin(callback: AccountManager.AuthCallback<Void?>?,
                                isSsoLogin: Boolean) {
        AuthService.getInstance().authorize(object : AuthService.AuthCallback {
            override fun onSuccess() {
                if (isSsoLogin) {
                    Navigator.getInstance().redirectAfterLogin(this@AbstractLoginActivity)
                } else {
                    callback?.onSuccess(null)
                }
            }

            override fun onError(e: Exception) {
                // An authorize failure logs out the account signed in just before, then shows the
                // error.
                AccountManager.logout(object : AccountManager.AuthCallback<Void?> {
                    override fun onSuccess(aVoid: Void?) {
                        hideLoadingDialog()
                        handleLoginError(e)
                    }

                    override fun onFailure(e: Exception) {
                        hideLoadingDialog()
                        handleLoginError(e)
                    }
                })
            }
        })
    }

    /**
     * No password and no callback are given, so with isSsoLogin false a successful authorize is
     * followed by no further step in this class.
     */
    protected fun startSsoLogin(userName: String, isSsoLogin: Boolean) {
        startLogin(userName, null, null, isSsoLogin)
    }

    protected open fun hideLoadingDialog() {
        // hide rather than dismiss keeps the same dialog for reuse until onStop dismisses it.
        loadingDialog?.hide()
    }

    /**
     * Passes a caller-supplied callback through to requestSsoLogin, which uses it only when
     * isSsoLogin is false.
     */
    protected open fun startLoginWithCallback(userName: String, password: String,
                                              callback: AccountManager.AuthCallback<Void?>?,
                                              isSsoLogin: Boolean) {
        startLogin(userName, password, callback, isSsoLogin)
    }

    protected fun showLoadingDialog() {
        loadingDialog?.show()
    }

    companion object {
        /**
         * This value only has to match the request made in checkLocationPermission and the branch
         * in onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 101
    }
}
