/*
 * Turns an error-bearing JSON response into a PnpException. An error/error_description pair is
 * checked first, then any statusCode other than 200.
 */
package pnp.api

import com.valvilio.tech.mobile.push.api.PnpException
import org.json.JSONObject

object ErrorChecker {
    @Throws(PnpException::class)
    fun validate(json: JSONObject) {
        if (json.has("error") && json.has("error_description")) {
            val errorCode = json.optString("error")
            val errorDescription = json.optString("error_description")
            throw PnpException(errorCode, errorDescription)
        }
        // A non-numeric statusCode reads as 0 through optInt and so also throws. For example,
        // {"statusCode":404,"errorMessage":"x"} throws with code "404".
        if (json.has("statusCode") && json.optInt("statusCode") != 200) {
            val statusCode = json.optString("statusCode")
            val errorMessage = json.optString("errorMessage")
            throw PnpException(statusCode, errorMessage)
        }
    }
}
