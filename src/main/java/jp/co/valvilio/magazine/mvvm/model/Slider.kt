/*
 * Realm object for one slide: position, image and target URLs, and start and end date strings.
 */
package jp.co.valvilio.magazine.mvvm.model

import io.realm.RealmObject
import java.util.Objects

open class Slider(
    var position: Int = 0,
    var imageUrl: String = "",
    var targetUrl: String = "",
    var startDate: String = "",
    var endDate: String = ""
) :
    RealmObject() {
    /**
     * Compares both URLs and both dates but not position, so slides at positions 1 and 3 with the
     * same other fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class must match.
        if (other?.javaClass != javaClass) return false

        other as Slider
        return imageUrl == other.imageUrl && targetUrl == other.targetUrl && startDate == other.startDate && endDate == other.endDate

    }

    override fun hashCode(): Int {
        return Objects.hash(position, imageUrl, targetUrl, startDate)
    }

    override fun toString(): String {
        return "Slider(position=$position, imageUrl='$imageUrl', targetUrl='$targetUrl', startDate='$startDate', endDate='$endDate')"
    }
}
