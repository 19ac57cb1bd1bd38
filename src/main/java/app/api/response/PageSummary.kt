/*
 * One entry in PageListResponse's pages, made of ids, a location and a preview number, all
 * nullable strings, so missing keys stay null.
 */
package app.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PageSummary {
    @SerializedName("titleId")
    @Expose
    var titleId: String? = null

    @SerializedName("issueId")
    @Expose
    var issueId: String? = null

    @SerializedName("location")
    @Expose
    var location: String? = null

    @SerializedName("previewNum")
    @Expose
    var previewNum: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    /**
     * Named pageTitle in code but read from the JSON key title.
     */
    @SerializedName("title")
    @Expose
    var pageTitle: String? = null
}
