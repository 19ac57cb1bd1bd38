/*
 * Gson-mapped reply to a free-access registration, carrying a message and an id, both left null
 * when the JSON omits them.
 */
package app.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FreeAccessRegisterResponse {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null
    override fun toString(): String {
        return "FreeAccessRegisterResponse{" +
                "message='" + message + '\'' +
                ", id='" + id + '\'' +
                '}'
    }
}
