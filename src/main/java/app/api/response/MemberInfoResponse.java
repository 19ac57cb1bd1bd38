package app.api.response;

import com.google.gson.annotations.SerializedName;

import jp.co.valvilio.magazine.model.MemberInfo;

/**
 * The member-info and entitlement API answer: the member, the member's state, the plan type code
 * (see ConstUtil.PlanType) and an error code when the server refused the request.
 */
public class MemberInfoResponse {
    @SerializedName("memberInfo")
    private MemberInfo memberInfo;

    @SerializedName("userStatus")
    private MemberInfo.Status userStatus;

    @SerializedName("planType")
    private String planType;

    @SerializedName("errorCode")
    private String errorCode;

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public MemberInfo.Status getUserStatus() {
        return userStatus;
    }

    public String getPlanType() {
        return planType;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
