/*
 * Handles the reply to the free-access registration request made by
 * RemFreeAccessAuthenticator.registerBssId. On success it builds a LoginInfo from the returned id
 * and hands it back to the authenticator, whose loginFreeAccess runs the rest of the flow and
 * finally calls the same listener. On failure it reports either a message or an error.
 */
package jp.co.valvilio.magazine.auth

import com.ralvavan.utils.DeviceUtils

import app.api.response.FreeAccessRegisterResponse

import java.net.HttpURLConnection

import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.auth.RemFreeAccessAuthenticator.Companion.FreeAccessMessage
import jp.co.valvilio.magazine.auth.RemFreeAccessAuthenticator.Companion.emptyString
import jp.co.valvilio.magazine.auth.RemFreeAccessAuthenticator.FreeAccessListener
import jp.co.valvilio.magazine.model.LoginInfo
import jp.co.valvilio.magazine.mvvm.model.MsInfoAuthModel
import jp.co.valvilio.magazine.provider.api.RaeApi
import jp.co.valvilio.magazine.util.AppLogger

import retrofit.RetrofitError

class FreeAccessRegisterCallback
/**
 * Constructor for [FreeAccessRegisterCallback].
 * @param listener An implementation of [RemFreeAccessAuthenticator.FreeAccessListener].
 * @param authenticator An instance of [RemFreeAccessAuthenticator].
 */
(private val listener: FreeAccessListener, private val authenticator: RemFreeAccessAuthenticator) : RaeApi.RequestCallback<FreeAccessRegisterResponse> {

    override fun onSucceeded(freeAccessRegisterResponse: FreeAccessRegisterResponse) {
        AppLogger.logInfo(FreeAccessMessage.REG_API_OK.msg + ", " + freeAccessRegisterResponse)
        val deviceId: String = DeviceUtils.getOpenUDID(MagazineApplication.getAppContext())
        // A missing id falls back to emptyString, so login still goes ahead with an empty user id.
        val userId = freeAccessRegisterResponse.id ?: emptyString
        val loginInfo = LoginInfo(userId, null, null, null,
                false, false, false, true, null, MsInfoAuthModel(false, emptyString, emptyString, emptyString, emptyString))

        authenticator.loginFreeAccess(loginInfo, deviceId, listener)
    }

    override fun onFailed(e: RetrofitError) {
        // A 409 Conflict means the user already exists and is reported through onMessage rather
        // than onError. The null check covers errors that carry no HTTP response, such as network
        // failures.
        if (e.getResponse() != null && e.getResponse().getStatus() == HttpURLConnection.HTTP_CONFLICT) {
            listener.onMessage(FreeAccessMessage.EXISTS_USER.msg)
        } else {
            listener.onError(e)
        }
    }

    override fun onTokenRetrievalFailed(e: Exception) {
        listener.onError(e)
    }

}
