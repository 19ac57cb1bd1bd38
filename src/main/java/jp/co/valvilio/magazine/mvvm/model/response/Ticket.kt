/*
 * Realm-stored ticket counts, remaining and total, filled by Gson from the JSON keys "remaining"
 * and "total".
 */
package jp.co.valvilio.magazine.mvvm.model.response

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Ticket(
    @SerializedName("remaining")
    var remaining: Int = 0,
    @SerializedName("total")
    var total: Int = 0
) : RealmObject() {

    override fun toString(): String {
        return "Ticket(remaining=$remaining, total=$total)"
    }
}
