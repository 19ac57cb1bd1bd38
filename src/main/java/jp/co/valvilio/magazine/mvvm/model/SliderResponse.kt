/*
 * Realm-stored model holding an id, a list of Slider entries and an update timestamp, and it can
 * order its slider list by position.
 */
package jp.co.valvilio.magazine.mvvm.model

import io.realm.RealmList
import io.realm.RealmObject
import java.util.Objects

open class SliderResponse: RealmObject {
    constructor(id: String = "1", sliderList: RealmList<Slider> = RealmList(), updateDate: Long = 0) {
        this.id = id
        this.sliderList= sliderList
        this.updateDate = updateDate
    }

    // No-argument constructor using the default values.
    constructor() : this("1", RealmList(), 0)

    var id: String = "1"

    var sliderList: RealmList<Slider> = RealmList()

    var updateDate: Long = 0

    /**
     * Equality compares only sliderList and updateDate, so two responses with different ids but
     * the same sliders and date count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        if (javaClass != other?.javaClass) { return false }

        val that = other as SliderResponse

        if(sliderList != that.sliderList) { return false }
        if(updateDate != that.updateDate) { return false }
        return true
    }

    /**
     * Sorts the argument's list in place by ascending position and returns that same argument; the
     * receiver is not read. For example, positions 3, 1, 2 become 1, 2, 3. Lists of zero or one
     * entry are left as they are.
     */
    fun sortSliderList(sliderResponse: SliderResponse): SliderResponse{
        val list = sliderResponse.sliderList
        if (list.size > 1)
        {
            list.sortWith(compareBy {it.position})
        }
        return sliderResponse
    }

    override fun hashCode(): Int {
        return Objects.hash(id, sliderList, updateDate)
    }

    override fun toString(): String {
        return "SliderResponse(id='$id', sliderList=$sliderList, updateDate=$updateDate)"
    }

}
