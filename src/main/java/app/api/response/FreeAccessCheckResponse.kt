/*
 * Gson-mapped reply to a free-access check with a message and a list of IP strings; the list is
 * private, so outside this class only toString shows it.
 */
package app.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FreeAccessCheckResponse {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("ips")
    @Expose
    private var ips: List<String?>? = null

    override fun toString(): String {
        return "FreeAccessCheckResponse{" +
                "message='" + message + '\'' +
                ", ips=" + ips +
                '}'
    }
}
