package jp.co.valvilio.magazine.auth

import com.ralvavan.dp.connection.model.ConnectionAccount
import com.ralvavan.utils.service.error.ConnectionError
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.LoginInfo
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.NetworkUtil
import app.home.CategoriesProvider
import auth.AuthService

/**
 * Singleton that drives the free access flow: check the network, register the BSSID, register the
 * easy id, reload categories, then link the device.
 */
class RemFreeAccessAuthenticator : AuthService() {

    companion object {
        private var instance: RemFreeAccessAuthenticator? = null

        /**
         * Synchronized so concurrent first calls cannot create two instances; every later call
         * returns the same object.
         */
        @Synchronized
        fun getInstance(): RemFreeAccessAuthenticator {
            if (instance == null) {
                instance = RemFreeAccessAuthenticator()
            }
            return instance as RemFreeAccessAuthenticator
        }

        private val freeAccessTag = "FreeAccess : "
        internal val emptyString = ""
        internal val trueValue = "true"

        /**
         * Every message starts with freeAccessTag, so log lines from this flow share one prefix.
         */
        enum class FreeAccessMessage(var msg: String) {
            PREVIEW(freeAccessTag + "Preview user is already loggedIn"),
            B2C(freeAccessTag + "B2C user is already loggedIn"),
            B2B(freeAccessTag + "B2B user is already loggedIn"),
            NETWORK(freeAccessTag + "Network is not connected"),
            RETROFIT(freeAccessTag + "Retrofit error occurred"),
            LINK_DEVICE(freeAccessTag + "Failed to link device"),
            EXISTS_USER(freeAccessTag + "This user is existing B2C user, So going to login B2C account automatically"),
            REG_API_OK(freeAccessTag + "Registration API is succeeded"),
            VALID_IP(freeAccessTag + "API Succeeded with valid IP address"),
            INVALID_IP(freeAccessTag + "Wifi doesn't have a valid IP address")
        }
    }

    interface FreeAccessListener {
        fun onSuccess()
        fun onError(e: Exception)
        fun onMessage(message: String)
    }

    interface FreeAccessLoginListener {
        fun onSuccess(bssId: String, isFreeAccessHomeActivity: Boolean)
        fun onFailure(errorDetails: String)
    }

    private fun registerWithEasyId(easyId: String, listener: FreeAccessListener) {
        // When the service is disabled the listener gets an UNKNOWN error and no registration is
        // attempted.
        if (!isEnabled()) {
            listener.onError(RemException(RemException.Type.UNKNOWN))
            return
        }
        // The result always goes through handleRegistrationResult, which calls finishRegistration
        // before notifying the listener.
        accountManager().submitReview(easyId, emptyString, ConnectionAccount.ConnectionType2.ExternalType) { e1 -> handleRegistrationResult(listener, e1) }
    }

    /**
     * This method will login a default easy id user account.
     * @param deviceId device identifier.
     * @param listener whoever implements [FreeAccessListener] will receive the result.
     */
    internal fun loginFreeAccess(loginInfo: LoginInfo, deviceId: String, listener: FreeAccessListener) {
        // Wraps the caller's listener so a successful registration goes on to category loading and
        // device linking; messages from registration are dropped.
        val e1 = object : FreeAccessListener {
            override fun onMessage(message: String) {}

            override fun onSuccess() {
                loadCategoriesAndLink(loginInfo, deviceId, listener)
            }

            override fun onError(e: Exception) {
                listener.onError(e)
            }
        }
        // Any previously registered user is unregistered first. Registration goes ahead whether or
        // not unregistering succeeds, so a failed unregister never blocks login.
        if (accountManager().getAccountManager().isAccountValid()) {
            unregisterUser(object : AuthService.AuthCallback {
                override fun onSuccess() {
                    registerWithEasyId(loginInfo.userId, e1)
                }

                override fun onError(e: Exception) {
                    registerWithEasyId(loginInfo.userId, e1)
                }
            })
        } else {
            registerWithEasyId(loginInfo.userId, e1)
        }
    }

    /**
     * Handles the result of the easy id registration and notifies the listener.
     * @param listener  whoever implements [FreeAccessListener] will receive the result.
     * @param e1     [ConnectionError] information.
     */
    private fun handleRegistrationResult(listener: FreeAccessListener, e1: ConnectionError?) {
        // Runs before the error check, so registration is finished on both success and failure.
        finishRegistration()
        // A connection error is reported as LINK_DEVICE_FAILED; the original error is only logged.
        if (RemException.hasConnectionError(e1)) {
            AppLogger.logError(FreeAccessMessage.LINK_DEVICE.msg + " , " + e1?.message)
            listener.onError(RemException(RemException.Type.LINK_DEVICE_FAILED))
            return
        }
        listener.onSuccess()
    }

    /**
     * This method will link device by using background task.
     * @param deviceId device identifier of current user.
     * @param listener whoever implements [FreeAccessListener] will receive the result.
     */
    private fun linkDevice(loginInfo: LoginInfo, deviceId: String, listener: FreeAccessListener) {
        LinkDeviceTask(loginInfo, deviceId, listener).execute()
    }

    /**
     * This method will confirm whether current network supports freeAccess.
     */
    private fun checkValidIp(freeAccessLoginListener: FreeAccessLoginListener) {
        // The BSSID read here is sent for the check and then passed on to the listener on success.
        val bssid = NetworkUtil.getInstance().getBssid(MagazineApplication.getAppContext())
        RingApi.getInstance().getFreeAccessCheck2(bssid, FreeAccessCheckCallback(freeAccessLoginListener, bssid))
    }

    /**
     * This method will confirm whether current network supports freeAccess.
     */
    fun checkFreeAccessStatus(freeAccessLoginListener: FreeAccessLoginListener) {
        // The order of checks sets which reason is reported: preview, then B2C, then B2B login,
        // then network. Only a user with none of these reaches the IP check.
        if (LoginManager.getInstance().isPreviewUser()) {
            freeAccessLoginListener.onFailure(FreeAccessMessage.PREVIEW.msg)
        } else if (LoginManager.getInstance().isLoggedIn()) {
            freeAccessLoginListener.onFailure(FreeAccessMessage.B2C.msg)
        } else if (LoginManager.getInstance().isB2bLoggedIn()) {
            freeAccessLoginListener.onFailure(FreeAccessMessage.B2B.msg)
        } else if (isNetworkDisconnected) {
            freeAccessLoginListener.onFailure(FreeAccessMessage.NETWORK.msg)
        } else {
            checkValidIp(freeAccessLoginListener)
        }
    }

    /**
     * Being off wifi counts as disconnected, even if another network such as mobile data is
     * available.
     */
    private val isNetworkDisconnected: Boolean
        get() = !NetworkUtil.getInstance().isOnWifi()

    /**
     * This method will start re load category process and link device process subsequently.
     * @param listener whoever implements [FreeAccessListener] will receive the result.
     */
    private fun loadCategoriesAndLink(loginInfo: LoginInfo, deviceId: String, listener: FreeAccessListener) {
        // The categories result, status and error are ignored. Device linking starts once the
        // callback fires, whether or not loading succeeded.
        CategoriesProvider.getInstance().getCategories({ categories, status, error -> linkDevice(loginInfo, deviceId, listener) }, DataDispatcher.Strategy.DISPATCH_ONLY_LAST_CALL)
    }

    /**
     * Try get successful response from provided BSSID.
     * @param bssId verified BSSID.
     * @param freeAccessRegsListener whoever implements [FreeAccessListener] will receive the result.
     */
    fun registerBssId(bssId: String, freeAccessRegsListener: FreeAccessListener) {
        RingApi.getInstance().getFreeAccessRegister2(bssId, FreeAccessRegisterCallback(freeAccessRegsListener, this))
    }

}
