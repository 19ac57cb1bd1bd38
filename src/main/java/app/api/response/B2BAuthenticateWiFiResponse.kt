/*
 * Gson-mapped reply holding a token, a message and an error code, each read from the JSON key of
 * the same name.
 */
package app.api.response

import com.google.gson.annotations.SerializedName

class B2BAuthenticateWiFiResponse {
    @SerializedName("token")
    var token: String? = null
        private set

    @SerializedName("message")
    var message: String? = null
        private set

    @SerializedName("errorCode")
    var errorCode: String? = null

    override fun toString(): String {
        return "B2BAuthenticateWiFiResponse(token=$token, message=$message, errorCode=$errorCode)"
    }
}
