/*
 * Receives the result of the free-access network check and reports it to a
 * FreeAccessLoginListener, together with the BSSID the check was made for. A response counts as
 * valid only when its message equals the string "true". Any other message, and any transport
 * error, becomes an onFailure call with a tagged text.
 */
package jp.co.valvilio.magazine.auth

import app.api.response.FreeAccessCheckResponse

import jp.co.valvilio.magazine.auth.RemFreeAccessAuthenticator.Companion.FreeAccessMessage
import jp.co.valvilio.magazine.auth.RemFreeAccessAuthenticator.Companion.trueValue
import jp.co.valvilio.magazine.auth.RemFreeAccessAuthenticator.FreeAccessLoginListener
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.LoginManager

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class FreeAccessCheckCallback
/**
 * Constructor for [FreeAccessCheckCallback].
 * @param listener An implementation of [RemFreeAccessAuthenticator.FreeAccessLoginListener].
 * @param bssId The network bssid.
 */
(private val listener: FreeAccessLoginListener, private val bssId: String) : Callback<FreeAccessCheckResponse> {

    override fun success(freeAccessCheckResponse: FreeAccessCheckResponse, response: Response) {
        // The comparison is exact and case-sensitive, so "True" or a null message takes the
        // failure branch.
        if (freeAccessCheckResponse.message == trueValue) {
            AppLogger.logInfo(FreeAccessMessage.VALID_IP.msg + ", " + freeAccessCheckResponse)
            listener.onSuccess(bssId, LoginManager.getInstance().isFreeAccessAvailable())
        } else {
            listener.onFailure(FreeAccessMessage.INVALID_IP.msg + ", " + freeAccessCheckResponse)
        }
    }

    override fun failure(retrofitError: RetrofitError) {
        listener.onFailure(FreeAccessMessage.RETROFIT.msg + ", " + retrofitError.message)
    }

}
