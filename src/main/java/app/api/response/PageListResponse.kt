/*
 * Gson-mapped reply with a message and a list of PageSummary entries read from the pages key.
 */
package app.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PageListResponse {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("pages")
    @Expose
    var pages: List<PageSummary>? = null
}
