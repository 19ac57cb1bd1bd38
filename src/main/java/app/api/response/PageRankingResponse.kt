/*
 * Gson-mapped ranking reply with a Period giving start and end and a RankedPage list; toString
 * prints both through their own toString.
 */
package app.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PageRankingResponse {
    @SerializedName("period")
    @Expose
    var period: Period? = null

    @SerializedName("pages")
    @Expose
    var pages: List<RankedPage>? = null

    override fun toString(): String {
        return "PageRankingResponse{" +
                "period=" + period +
                ", pages=" + pages +
                '}'
    }
}
