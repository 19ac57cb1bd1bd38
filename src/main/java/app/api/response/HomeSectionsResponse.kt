/*
 * Gson-mapped home layout with section lists under the JSON keys underLatest and underCategory,
 * each section a title with its issue ids.
 */
package app.api.response

import com.google.gson.annotations.SerializedName

class HomeSectionsResponse {

    @SerializedName("underLatest")
    var underLatest: List<LatestSection>? = null
        private set

    @SerializedName("underCategory")
    var underCategory: List<CategorySection>? = null
        private set

    class LatestSection(
            @SerializedName("title")
            var title: String,

            @SerializedName("issueIds")
            var issueIds: List<String>
    )

    /**
     * Same shape as LatestSection but a separate type, so the two lists stay distinctly typed.
     */
    class CategorySection(
            @SerializedName("title")
            var title: String,

            @SerializedName("issueIds")
            var issueIds: List<String>
    )
}
