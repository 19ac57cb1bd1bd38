/*
 * Describes one home-screen content entry that Realm can persist, with every field defaulting to
 * an empty string or zero so the object can be built without arguments.
 */
package jp.co.valvilio.magazine.mvvm.model.response

import io.realm.RealmObject

import java.util.Objects

/**
 * This is a home content model.
 * @property contentId String
 * @property contentTitle String
 * @property contentType String
 * @property contentPosition Int
 */

open class HomeContent(
    var contentId: String = "",
    var contentTitle: String = "",
    var contentType: String = "",
    var contentPosition: Int = 0
) : RealmObject() {
    /**
     * Two entries are equal when contentId, contentTitle and contentType all match;
     * contentPosition is not compared, so the same item placed at position 1 and at position 3
     * counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other == null || javaClass != other.javaClass) {
            false
        } else {
            val homeContent = other as HomeContent
            (contentId == homeContent.contentId
                    && contentTitle == homeContent.contentTitle
                    && contentType == homeContent.contentType)
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(contentId, contentTitle, contentType, contentPosition)
    }

    override fun toString(): String {
        return "HomeContent(contentId='$contentId', contentTitle='$contentTitle', contentType='$contentType', contentPosition=$contentPosition)"
    }
}
