/*
 * One entry in PageRankingResponse's pages: a numeric rank plus the fields of PageSummary other
 * than titleId, each nullable.
 */
package app.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RankedPage {
    /**
     * Boxed Int, so a missing rank stays null rather than becoming zero.
     */
    @SerializedName("rank")
    @Expose
    var rank: Int? = null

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

    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * Labels itself Page, not RankedPage, and quotes each string field, so a null field prints as
     * 'null' inside quotes.
     */
    override fun toString(): String {
        return "Page{" +
                "rank=" + rank +
                ", issueId='" + issueId + '\'' +
                ", location='" + location + '\'' +
                ", previewNum='" + previewNum + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}'
    }
}
