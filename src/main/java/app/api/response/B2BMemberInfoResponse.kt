/*
 * Extends BaseResponse with the member record that Gson reads from the JSON key corporationUser.
 */
package app.api.response

import com.google.gson.annotations.SerializedName
import jp.co.valvilio.magazine.model.B2BMemberInfo

class B2BMemberInfoResponse : BaseResponse() {
    @SerializedName("corporationUser")
    var b2bMemberInfo: B2BMemberInfo? = null
        /**
         * The setter is visible only within the module.
         */
        internal set

    override fun toString(): String {
        return "B2BMemberInfoResponse(b2bMemberInfo=$b2bMemberInfo)"
    }
}
