/*
 * Holds one member record that Gson fills from JSON using the serialized names. The setters are
 * private, so nothing outside the class assigns these fields, and toString prints all five of
 * them.
 */
package jp.co.valvilio.magazine.model

import com.google.gson.annotations.SerializedName
import app.marker.RuntimeMethodMarker

/**
 * ユーザー情報のオブジェクトクラス
 * @property userId           ユーザーID
 * @property loginName  ログイン名
 * @property termStartDate    契約開始日
 * @property mailAddress      アドレス
 * @property status     状態
 */
class B2BMemberInfo {

    /**
     * Each status carries a numeric code returned by code(). The codes jump from 6 to 21, so a
     * code cannot stand in for the enum's ordinal.
     */
    enum class Status(private val code:Int) {
        NORMAL(0),
        TRIAL(1),
        WITHDRAWN(2),
        BILLING_OVERDUE(3),
        LOCKED(4),
        INACTIVE(5),
        TRIAL_EXPIRED(6),
        WITHDRAWN_BUT_VALID(21),
        INACTIVE_BILLABLE(22),
        TRIAL_ONLY(23);

        @RuntimeMethodMarker
        fun code(): Int {
            return code
        }

    }

    @SerializedName("userId")
    var userId: String? = null
        private set

    @SerializedName("loginName")
    var loginName: String? = null
        private set

    @SerializedName("termStartDate")
    private var termStartDate: String? = null

    @SerializedName("termEndDate")
    private var mailAddress: String? = null

    @SerializedName("status")
    var status: Status? = null
        private set

    override fun toString(): String {
        return "B2BMemberInfo(userId=$userId, loginName=$loginName, termStartDate=$termStartDate, mailAddress=$mailAddress, status=$status)"
    }

}
