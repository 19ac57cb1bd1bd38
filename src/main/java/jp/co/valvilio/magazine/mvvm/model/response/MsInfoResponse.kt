/*
 * Holds a membership info reply that Gson fills from the matching JSON keys, leaving any missing
 * key null, and that Realm can store together with its nested ticket and exchanged-content list.
 */
package jp.co.valvilio.magazine.mvvm.model.response

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject

open class MsInfoResponse : RealmObject() {
    @SerializedName("message")
    var message: String? = null

    @SerializedName("errorCode")
    var errorCode: Int? = null

    @SerializedName("planId")
    var planId: String? = null

    @SerializedName("planName")
    var planName: String? = null

    @SerializedName("trackingUserType")
    var trackingUserType: String? = null

    @SerializedName("ticket")
    var ticket: Ticket? = null

    @SerializedName("exchangedContent")
    var exchangedContent: RealmList<ExchangedContent>? = null

    /**
     * Without a SerializedName, Gson can match this only by its own field name, and it stays 0
     * unless set.
     */
    var updateDate: Long = 0
    override fun toString(): String {
        return "MsInfoResponse(message=$message, errorCode=$errorCode, planId=$planId, planName=$planName" +
                ", trackingUserType=$trackingUserType, ticket=$ticket, exchangedContent=$exchangedContent, updateDate=$updateDate)"
    }
}
