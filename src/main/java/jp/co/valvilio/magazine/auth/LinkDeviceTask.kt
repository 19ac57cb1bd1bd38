package jp.co.valvilio.magazine.auth

import background.BackgroundTask2

import jp.co.valvilio.magazine.auth.RemFreeAccessAuthenticator.FreeAccessListener
import jp.co.valvilio.magazine.model.LoginInfo
import jp.co.valvilio.magazine.util.LoginManager

/**
 * Background Task to link device for Free Access Account.
 */
class LinkDeviceTask
/**
 * Constructor for [LinkDeviceTask].
 * @param loginInfo DTO containing login information.
 * @param deviceId The current device identifier.
 * @param listener An implementation of [RemFreeAccessAuthenticator.FreeAccessListener].
 */
(private val loginInfo: LoginInfo, private val deviceId: String, private val listener: FreeAccessListener) : BackgroundTask2() {

    /**
     * Logs in with the given login info and device id through [LoginManager.onLogin].
     */
    override fun doInBackground() {
        // Runs on the background thread; the login result is not checked here.
        LoginManager.getInstance().onLogin(loginInfo, deviceId)
    }

    // Always reports success once the background work ends; a failed onLogin is not passed on.
    override fun onPostExecute() {
        listener.onSuccess()
    }
}
