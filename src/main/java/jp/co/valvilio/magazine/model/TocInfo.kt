/*
 * Describes an issue's table of contents as read from JSON under the @SerializedName keys: the
 * issue and title IDs, a list of pages and a list of previews. Page and Preview define equality
 * and hash codes over all of their fields. Two entries that were decoded separately therefore
 * compare equal when their values match.
 */
package jp.co.valvilio.magazine.model

import com.google.gson.annotations.SerializedName

/** Table of contents of an issue. */
data class TocInfo(
    @SerializedName("issueId")
    val issueId: String,
    @SerializedName("titleId")
    val titleId: String,
    @SerializedName("pages")
    val pages: MutableList<Page>,
    @SerializedName("previews")
    val previews: MutableList<Preview>
) {

    /**
     * A Class for storing the paging related information.
     */
    data class Page(
        @SerializedName("id")
        val pageNum: String,
        @SerializedName("location")
        val location: String
    ) {
        /**
         * Two pages are equal only when both pageNum (read from the "id" key) and location match;
         * the identity check is a fast path.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Page) return false

            if (pageNum != other.pageNum) return false
            if (location != other.location) return false

            return true
        }

        /**
         * Combines the field hashes as 31 * hash(pageNum) + hash(location), which stays consistent
         * with equals.
         */
        override fun hashCode(): Int {
            var result = pageNum.hashCode()
            result = 31 * result + location.hashCode()
            return result
        }
    }

    /**
     * A Class for storing the preview related information.
     */
    data class Preview(
        @SerializedName("id")
        val pageNum: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("previewNum")
        val previewNum: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Preview) return false

            if (pageNum != other.pageNum) return false
            if (title != other.title) return false
            if (previewNum != other.previewNum) return false

            return true
        }

        /**
         * Folds the three fields in the same order as equals, multiplying by 31 at each step, so
         * equal previews hash alike.
         */
        override fun hashCode(): Int {
            var result = pageNum.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + previewNum.hashCode()
            return result
        }
    }
}
