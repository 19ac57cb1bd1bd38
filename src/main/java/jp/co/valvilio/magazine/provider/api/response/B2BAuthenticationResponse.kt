/*
 * Holds the B2B authentication reply as Gson parses it.
 */
package jp.co.valvilio.magazine.provider.api.response

import com.google.gson.annotations.SerializedName
import app.marker.RuntimeMethodMarker

/*
* Represent response definitions for B2B authentication API.
**/
class B2BAuthenticationResponse {
    @SerializedName("token")
    var token: String? = null
        private set

    @SerializedName("message")
    var message: String? = null
        private set

    @SerializedName("errorCode")
    var errorCode: ErrorCode? = null

    override fun toString(): String {
        return ("B2BAuthenticationResponse(token=" + token + ", message=" + message + ", errorCode=" + errorCode + ")")
    }

    /**
     * Gson matches these constants by name, such as the string MAINTENANCE, and not by number. The
     * code 503 can be read only through errorCode(), and an unknown name leaves the field null.
     */
    enum class ErrorCode(private val errorCode: Int) {
        BAD_ARGUMENTS(400), INTERNAL_ERROR(500), MAINTENANCE(503), USER_NOT_EXISTS(401), UNKNOWN(0);

        @RuntimeMethodMarker
        fun errorCode(): Int {
            return errorCode
        }
    }
}
