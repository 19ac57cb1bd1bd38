/*
 * Holds one exchanged issue record that Gson reads from the JSON keys issueId, exchangeTime and
 * exchangeType, and that Realm can store; exchangeTime stays 0 when the key is absent.
 */
package jp.co.valvilio.magazine.mvvm.model.response

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

/**
 * This is exchanged content model for MsInfoResponse.
 */

open class ExchangedContent(
    @SerializedName("issueId")
    var issueId: String? = null,
    @SerializedName("exchangeTime")
    var exchangeTime: Long = 0,
    @SerializedName("exchangeType")
    var exchangeType: String? = null

) : RealmObject() {
    override fun toString(): String {
        return "ExchangedContent(issueId='$issueId', exchangeTime=$exchangeTime, exchangeType='$exchangeType')"
    }
}
