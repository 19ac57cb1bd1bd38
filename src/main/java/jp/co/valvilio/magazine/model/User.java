/*
 * Holds one signed-in user's identity and login-mode flags in memory and mirrors them to
 * SharedPrefUtil keys. save writes every field, and clear resets those keys without touching this
 * object. The MS plan and terminated setters write through at once, while the login-flag setters
 * change only the in-memory copy. isSubscribed asks RingApi to verify entitlement, sending the
 * easy ID, the device's OpenUDID and a BSSID that is non-empty only for a B2B Wi-Fi login. It then
 * reports the outcome through one SubscriptionListener callback and may push the user status to
 * AuthService.
 */
package jp.co.valvilio.magazine.model;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ralvavan.utils.DeviceUtils;

import app.api.response.MemberInfoResponse;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.util.ConstUtil;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.NetworkUtil;
import jp.co.valvilio.magazine.util.SharedPrefUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import auth.AuthService;

public class User {

    /**
     * Identity fields are fixed at construction; only the login flags, the MS plan fields and the
     * terminated flag can change afterwards.
     */
    private final String easyId;
    private final String lastName;
    private final String firstName;
    private final String deviceId;
    private final String loginName;
    private final String b2bToken;

    private boolean isB2CLoggedIn;
    private boolean isB2BNormalLoggedIn;
    private boolean isB2BWifiLoggedIn;
    private boolean isFreeAccessLoggedIn;
    private boolean previewUser;

    private boolean isMsLoggedIn;
    private String msTrackingUserType;
    private String msPlanId;
    private String msPlanName;
    private String msRemainingTicket;
    private boolean isTerminated;

    public User(String easyId, String lastName, String firstName, String deviceId, boolean isB2CLoggedIn,
                String loginName, boolean isB2BNormalLoggedIn, boolean isB2BWifiLoggedIn,
                boolean isFreeAccessLoggedIn, String b2bToken, Boolean previewUser, boolean isMsLoggedIn,
                String msTrackingUserType, String msPlanId, String msPlanName,
                String msRemainingTicket, boolean isTerminated) {
        this.easyId = easyId;
        this.lastName = lastName;
        this.firstName = firstName;
        this.deviceId = deviceId;
        this.isB2CLoggedIn = isB2CLoggedIn;
        this.loginName = loginName;
        this.isB2BNormalLoggedIn = isB2BNormalLoggedIn;
        this.isB2BWifiLoggedIn = isB2BWifiLoggedIn;
        this.isFreeAccessLoggedIn = isFreeAccessLoggedIn;
        this.b2bToken = b2bToken;
        // previewUser arrives as a boxed Boolean and is auto-unboxed into a primitive field, so
        // callers must pass a non-null value or this line throws NullPointerException.
        this.previewUser = previewUser;
        this.isMsLoggedIn = isMsLoggedIn;
        this.msTrackingUserType = msTrackingUserType;
        this.msPlanId = msPlanId;
        this.msPlanName = msPlanName;
        this.msRemainingTicket = msRemainingTicket;
        this.isTerminated = isTerminated;
    }

    /**
     * Resets only the persisted copy; this object's fields keep their values until it is rebuilt.
     * IS_MS_LOGGED_IN is cleared rather than set to false like the other flags. MEMBER_INFO_STATUS
     * is cleared here although save never writes it. Search data and HELPLINE_DIALOG_SHOWN survive
     * and need clearSearchData and clearForMsUser.
     */
    public void clear() {
        SharedPrefUtil.STRING_KEY.USER_EASY_ID.clear();
        SharedPrefUtil.STRING_KEY.USER_FIRST_NAME.clear();
        SharedPrefUtil.STRING_KEY.USER_LAST_NAME.clear();
        SharedPrefUtil.STRING_KEY.LOGIN_NAME.clear();
        SharedPrefUtil.STRING_KEY.MS_TRACKING_USER_TYPE.clear();
        SharedPrefUtil.STRING_KEY.MS_PLAN_ID.clear();
        SharedPrefUtil.STRING_KEY.MS_PLAN_NAME.clear();
        SharedPrefUtil.STRING_KEY.MS_REMAINING_TICKET.clear();
        SharedPrefUtil.STRING_KEY.MEMBER_INFO_STATUS.clear();
        SharedPrefUtil.STRING_KEY.DEVICE_ID.clear();
        SharedPrefUtil.STRING_KEY.B2B_TOKEN.clear();

        SharedPrefUtil.BOOLEAN_KEY.IS_LOGGED_IN.set(false);
        SharedPrefUtil.BOOLEAN_KEY.IS_B2B_LOGGED_IN.set(false);
        SharedPrefUtil.BOOLEAN_KEY.IS_B2B_WIFI_LOGGED_IN.set(false);
        SharedPrefUtil.BOOLEAN_KEY.IS_FREE_ACCESS_LOGGED_IN.set(false);
        SharedPrefUtil.BOOLEAN_KEY.IS_PREVIEW.set(false);
        SharedPrefUtil.BOOLEAN_KEY.IS_MS_LOGGED_IN.clear();
        SharedPrefUtil.BOOLEAN_KEY.TERMINATED.set(false);
    }

    /**
     * Drops the stored search key and resets the article-tab search flag, independent of the login
     * state that clear handles.
     */
    public void clearSearchData() {
        SharedPrefUtil.STRING_KEY.SEARCH_KEY.clear();
        SharedPrefUtil.BOOLEAN_KEY.IS_SEARCH_BY_ARTICLE_TAB.set(false);
    }

    /**
     * A Wi-Fi login gets an empty display name. Any other login combines the login name with the
     * device ID through DisplayTextUtil.
     */
    public String getB2BDisplayName() {
        if (isB2BWifiLoggedIn()) {
            return "";
        } else {
            String userId = getLoginName();
            String deviceId = getDeviceId();
            return DisplayTextUtil.formatB2bLoginName(userId, deviceId);
        }
    }

    /**
     * Returns at once; the result arrives later through the listener. Each response, success or
     * failure, leads to exactly one of planUpdate, valid or notValid. context must be a
     * FragmentActivity whenever the MS plan branch can be taken, because it is cast there.
     */
    public void isSubscribed(final Context context, final SubscriptionListener subscriptionListener) {
        Callback<MemberInfoResponse> memberInfoResponseCallback = new Callback<MemberInfoResponse>() {
            @Override
            public void success(MemberInfoResponse memberInfoResponse, Response response) {
                // The MS plan shortcut applies only when LoginManager reports a B2C login and the
                // response carries a plan type that maps to MS_PLAN. Its early return also skips
                // checkUserStatus below.
                if (LoginManager.getInstance().isB2cLoggedIn() && memberInfoResponse != null && memberInfoResponse.getPlanType() != null) {
                    ConstUtil.PlanType planType = ConstUtil.PlanType.Companion.findByCode(memberInfoResponse.getPlanType());
                    if (planType == ConstUtil.PlanType.MS_PLAN) {
                        FragmentActivity activity = (FragmentActivity) context;
                        subscriptionListener.planUpdate(activity);
                        return;
                    }
                }

                // An HTTP success whose body still carries an error code is reported as an UNKNOWN
                // RemException instead of valid.
                if (memberInfoResponse.getErrorCode() != null) {
                    RemException exception = new RemException(RemException.Type.UNKNOWN);
                    subscriptionListener.notValid(exception);
                } else {
                    subscriptionListener.valid();
                }

                // Runs after the listener for both the valid and notValid outcomes. It passes the
                // name of the user status enum to AuthService, so getUserStatus must be non-null
                // here.
                checkUserStatus(memberInfoResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                // A 403 body is parsed as MemberInfoResponse to choose the reason. TRIAL_EXPIRED
                // and WITHDRAWN also persist the terminated flag through setTerminated. Any other
                // 403 status becomes B2BWIFI_TIME_OUT when the stored Wi-Fi flag is set, otherwise
                // AUTH_NOT_PERMITTED. That check reads the preference, not this object's field.
                if (RemException.hasHttpStatus(error, 403)) {
                    MemberInfoResponse response = (MemberInfoResponse) error.getBodyAs(MemberInfoResponse.class);
                    if (response.getUserStatus() == MemberInfo.Status.TRIAL_EXPIRED) {
                        User.this.setTerminated(true);
                        subscriptionListener.notValid(new RemException(RemException.Type.TRIAL_EXPIRED));
                    } else if (response.getUserStatus() == MemberInfo.Status.WITHDRAWN) {
                        User.this.setTerminated(true);
                        subscriptionListener.notValid(new RemException(RemException.Type.AUTH_NOT_PERMITTED));
                    } else {
                        if (SharedPrefUtil.BOOLEAN_KEY.IS_B2B_WIFI_LOGGED_IN.get()) {
                            subscriptionListener.notValid(new RemException(RemException.Type.B2BWIFI_TIME_OUT));
                        } else {
                            subscriptionListener.notValid(new RemException(RemException.Type.AUTH_NOT_PERMITTED));
                        }
                    }
                } else {
                    // Non-403 failures, including network errors without a status, are mapped by
                    // RemException.fromRetrofitError.
                    RemException exception = RemException.fromRetrofitError(error);
                    subscriptionListener.notValid(exception);
                }
            }
        };
        // The BSSID is an empty string unless this user is logged in through B2B Wi-Fi.
        callVerifyEntitlement(getBssIdIfB2bNormalUser(), context, memberInfoResponseCallback);
    }

    /**
     * Writes every field to its preference key, the inverse of clear. The MS and terminated values
     * are written again even though their setters already persisted them.
     */
    public void save() {
        SharedPrefUtil.STRING_KEY.USER_EASY_ID.set(easyId);
        SharedPrefUtil.STRING_KEY.USER_FIRST_NAME.set(firstName);
        SharedPrefUtil.STRING_KEY.USER_LAST_NAME.set(lastName);
        SharedPrefUtil.STRING_KEY.LOGIN_NAME.set(loginName);
        SharedPrefUtil.STRING_KEY.DEVICE_ID.set(deviceId);
        SharedPrefUtil.STRING_KEY.B2B_TOKEN.set(b2bToken);

        SharedPrefUtil.STRING_KEY.MS_TRACKING_USER_TYPE.set(msTrackingUserType);
        SharedPrefUtil.STRING_KEY.MS_PLAN_ID.set(msPlanId);
        SharedPrefUtil.STRING_KEY.MS_PLAN_NAME.set(msPlanName);
        SharedPrefUtil.STRING_KEY.MS_REMAINING_TICKET.set(msRemainingTicket);

        SharedPrefUtil.BOOLEAN_KEY.IS_LOGGED_IN.set(isB2CLoggedIn);
        SharedPrefUtil.BOOLEAN_KEY.IS_B2B_LOGGED_IN.set(isB2BNormalLoggedIn);
        SharedPrefUtil.BOOLEAN_KEY.IS_B2B_WIFI_LOGGED_IN.set(isB2BWifiLoggedIn);
        SharedPrefUtil.BOOLEAN_KEY.IS_FREE_ACCESS_LOGGED_IN.set(isFreeAccessLoggedIn);
        SharedPrefUtil.BOOLEAN_KEY.IS_PREVIEW.set(previewUser);
        SharedPrefUtil.BOOLEAN_KEY.IS_MS_LOGGED_IN.set(isMsLoggedIn);
        SharedPrefUtil.BOOLEAN_KEY.TERMINATED.set(isTerminated);
    }

    /**
     * The MS plan setters and setTerminated persist immediately, so no save call is needed after
     * them.
     */
    public void setMsPlanId(String msPlanId) {
        this.msPlanId = msPlanId;
        SharedPrefUtil.STRING_KEY.MS_PLAN_ID.set(msPlanId);
    }

    public void setMsPlanName(String msPlanName) {
        this.msPlanName = msPlanName;
        SharedPrefUtil.STRING_KEY.MS_PLAN_NAME.set(msPlanName);
    }

    public void setMsRemainingTicket(String msRemainingTicket) {
        this.msRemainingTicket = msRemainingTicket;
        SharedPrefUtil.STRING_KEY.MS_REMAINING_TICKET.set(msRemainingTicket);
    }

    public void setMsTrackingUserType(String msTrackingUserType) {
        this.msTrackingUserType = msTrackingUserType;
        SharedPrefUtil.STRING_KEY.MS_TRACKING_USER_TYPE.set(msTrackingUserType);
    }

    public void setTerminated(boolean isTerminated) {
        this.isTerminated = isTerminated;
        SharedPrefUtil.BOOLEAN_KEY.TERMINATED.set(isTerminated);
    }

    private void callVerifyEntitlement(String bssId, Context context, Callback<MemberInfoResponse> callback) {
        // The OpenUDID identifies the device to verifyEntitlement2 alongside the easy ID.
        String openUDID = DeviceUtils.getOpenUDID(context);

        RingApi.getInstance().verifyEntitlement2(bssId, getEasyId(), openUDID, callback);
    }

    private void checkUserStatus(MemberInfoResponse memberInfoResponse) {
        AuthService.getInstance().updateUserStatus(memberInfoResponse.getUserStatus().name());
    }

    /**
     * Clears only the helpline-dialog flag, so the dialog can be shown again.
     */
    public void clearForMsUser() {
        SharedPrefUtil.BOOLEAN_KEY.HELPLINE_DIALOG_SHOWN.clear();
    }

    public String getB2bToken() {
        return b2bToken;
    }

    /**
     * Returns a BSSID only for a Wi-Fi login and an empty string for everyone else, whatever the
     * method name suggests. It looks up the BSSID with the application context, not the caller's.
     */
    public String getBssIdIfB2bNormalUser() {
        String bssId = "";
        if (isB2BWifiLoggedIn()) {
            bssId = NetworkUtil.getInstance().getBssid(MagazineApplication.getAppContext());
        }
        return bssId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDisplayName() {
        return DisplayTextUtil.formatFullNameWithoutId(getFirstName(), getLastName(), true);
    }

    public String getEasyId() {
        return easyId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * Reads the stored IS_PREVIEW preference rather than the previewUser field, so setPreviewUser
     * has no effect on this value until save runs.
     */
    public boolean getPreviewUser() {
        return SharedPrefUtil.BOOLEAN_KEY.IS_PREVIEW.get();
    }

    public boolean isB2BNormalLoggedIn() {
        return isB2BNormalLoggedIn;
    }

    public boolean isB2BWifiLoggedIn() {
        return isB2BWifiLoggedIn;
    }

    public boolean isB2CLoggedIn() {
        return isB2CLoggedIn;
    }

    public boolean isFreeAccessLoggedIn() {
        return isFreeAccessLoggedIn;
    }

    public boolean isMsLoggedIn() {
        return isMsLoggedIn;
    }

    public boolean isTerminated() {
        return isTerminated;
    }

    public String msPlanId() {
        return msPlanId;
    }

    public String msPlanName() {
        return msPlanName;
    }

    public String msRemainingTicket() {
        return msRemainingTicket;
    }

    public String msTrackingUserType() {
        return msTrackingUserType;
    }

    /**
     * These login-flag setters change only memory; call save to persist them, or getPreviewUser
     * and isSubscribed's Wi-Fi check will still see the stored values.
     */
    public void setB2BNormalLoggedIn(boolean isB2BNormalLoggedIn) {
        this.isB2BNormalLoggedIn = isB2BNormalLoggedIn;
    }

    public void setB2BWifiLoggedIn(boolean isB2BWifiLoggedIn) {
        this.isB2BWifiLoggedIn = isB2BWifiLoggedIn;
    }

    public void setB2CLoggedIn(boolean isB2CLoggedIn) {
        this.isB2CLoggedIn = isB2CLoggedIn;
    }

    public void setFreeAccessLoggedIn(boolean isFreeAccessLoggedIn) {
        this.isFreeAccessLoggedIn = isFreeAccessLoggedIn;
    }

    public void setMsLoggedIn(boolean isMsLoggedIn) {
        this.isMsLoggedIn = isMsLoggedIn;
    }

    public void setPreviewUser(boolean previewUser) {
        this.previewUser = previewUser;
    }

    @Override
    public String toString() {
        // The previewUser field is printed here, not the stored flag, and isTerminated is left
        // out.
        return "User{" +
                "easyId='" + easyId + '\'' +
                ", lastName='" + lastName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", loginName='" + loginName + '\'' +
                ", isB2CLoggedIn=" + isB2CLoggedIn +
                ", isB2BNormalLoggedIn=" + isB2BNormalLoggedIn +
                ", isB2BWifiLoggedIn=" + isB2BWifiLoggedIn +
                ", isFreeAccessLoggedIn=" + isFreeAccessLoggedIn +
                ", b2bToken='" + b2bToken + '\'' +
                ", previewUser=" + previewUser +
                ", isMsLoggedIn=" + isMsLoggedIn +
                ", msTrackingUserType='" + msTrackingUserType + '\'' +
                ", msPlanId='" + msPlanId + '\'' +
                ", msPlanName='" + msPlanName + '\'' +
                ", msRemainingTicket='" + msRemainingTicket + '\'' +
                '}';
    }

    /**
     * isSubscribed calls exactly one of these per verification. planUpdate receives the caller's
     * context cast to FragmentActivity.
     */
    public interface SubscriptionListener {
        void valid();
        void notValid(RemException remException);
        void planUpdate(FragmentActivity activity);
    }
}
