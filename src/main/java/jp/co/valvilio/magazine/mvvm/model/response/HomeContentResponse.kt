package jp.co.valvilio.magazine.mvvm.model.response

import io.realm.RealmList
import io.realm.RealmObject

import java.util.Objects

/**
 * This is a model for home screen response.
 * This class will have a list of type HomeContent
 * @property id String
 * @property homeContentList RealmList<HomeContent>
 * @property updateDate Long
 */

open class HomeContentResponse(
    private var id: String = "1",
    var homeContentList: RealmList<HomeContent> = RealmList(),
    var updateDate: Long = 0
) : RealmObject() {
    /**
     * Equality compares only homeContentList and updateDate. The id is not checked, so responses
     * with different ids but the same list and date are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other == null || javaClass != other.javaClass) {
            false
        } else {
            val response = other as HomeContentResponse
            (homeContentList == response.homeContentList
                    && updateDate == response.updateDate.toLong())
        }
    }

    /**
     * The hash also covers id, unlike equals above.
     */
    override fun hashCode(): Int {
        return Objects.hash(id, homeContentList, updateDate)
    }

    override fun toString(): String {
        return "HomeContentResponse(id='$id', homeContentList=$homeContentList, updateDate=$updateDate)"
    }
}
