/*
 * Wraps app failures in one unchecked exception that carries a Type, and each Type points at an
 * ErrorMessage holding a string resource and an optional link. The static from* factories turn
 * Volley, Retrofit and connection-library errors into a Type. A missing response means
 * NETWORK_ERROR; otherwise fromHttpStatus maps the HTTP status. Null or no-error input gives null
 * instead of an exception, so callers must check the result before throwing it. getErrorText then
 * formats the Type's string resource with its link for display.
 */
package jp.co.valvilio.magazine.exception;

import android.content.Context;

import com.android.volley.VolleyError;
import com.ralvavan.utils.service.error.ConnectionError;

import jp.co.valvilio.magazine.R;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

public class RemException extends RuntimeException {

    /**
     * Set by every constructor and never reassigned, so getType and getErrorText always see the
     * Type chosen at creation.
     */
    private Type type;

    public RemException(Type type) {
        // The message is the constant's name, so getMessage() returns e.g. "MAINTENANCE".
        super(type.name());
        this.type = type;
    }

    public RemException(Type type, Exception e) {
        // Keeps the cause; Throwable then builds the message from the cause's toString().
        super(e);
        this.type = type;
    }

    /**
     * Private because only the factories pass a free-text message, copied from the source error.
     */
    private RemException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public static boolean hasConnectionError(ConnectionError error) {
        // True only when the error is non-null and its type is anything other than NoError.
        return !isNoConnectionError(error);
    }

    /**
     * False when there is no response at all, so a pure network failure never matches any status.
     */
    public static boolean hasHttpStatus(RetrofitError error, int statusCode) {
        return error.getResponse() != null && error.getResponse().getStatus() == statusCode;
    }

    private static boolean hasNoNetworkResponse(VolleyError error) {
        return error.networkResponse == null;
    }

    public static RemException fromVolleyError(VolleyError error) {
        // Null in, null out.
        if (error == null) {
            return null;
        }
        // A Volley error without a networkResponse counts as a network failure; with one, e.g.
        // status 503, it becomes MAINTENANCE.
        return hasNoNetworkResponse(error) ? new RemException(Type.NETWORK_ERROR, error.getMessage())
                : new RemException(fromHttpStatus(error.networkResponse.statusCode), error.getMessage());
    }

    private static boolean isNoConnectionType(ConnectionError error) {
        // These three types mean the server could not be reached; any other non-NoError type falls
        // to UNKNOWN in fromConnectionError.
        switch (error.getType()) {
            case NoConnectionError:
            case NoServerConnectionError:
            case ConnectionCouldNotBeEstablishedError:
                return true;
            default:
                return false;
        }
    }

    private static boolean isNetworkFailure(RetrofitError error) {
        // The null check comes first, so the other branch of fromRetrofitError can read
        // getResponse().getStatus() without a null response.
        return error.getResponse() == null || RetrofitError.Kind.NETWORK == error.getKind();
    }

    public static boolean isNoConnectionError(ConnectionError error) {
        return error == null || ConnectionError.ConnectionErrorType.NoError == error.getType();
    }

    public static RemException fromConnectionError(ConnectionError error) {
        // Both a null error and one of type NoError produce no exception.
        if (isNoConnectionError(error)) {
            return null;
        }
        return isNoConnectionType(error) ? new RemException(Type.NETWORK_ERROR, error.toString())
                : new RemException(Type.UNKNOWN, error.toString());
    }

    public static RemException fromRetrofitError(RetrofitError error) {
        if (error == null) {
            return null;
        }
        return isNetworkFailure(error) ? new RemException(Type.NETWORK_ERROR, error.getMessage())
                : new RemException(fromHttpStatus(error.getResponse().getStatus()), error.getMessage());
    }

    /**
     * Only 500 and 503 have their own Types; e.g. 404 or 401 give UNKNOWN, which shows the
     * APP_INTERNAL message.
     */
    private static Type fromHttpStatus(int status) {
        switch (status) {
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return Type.SERVER_INTERNAL_ERROR;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return Type.MAINTENANCE;
            default:
                return Type.UNKNOWN;
        }
    }

    public String getErrorText(Context context) {
        // The link is passed as the format argument; messages built with the one-argument
        // constructor pass null.
        return context.getString(type.errorMessage.stringRes, type.errorMessage.linkUrl);
    }

    public Type getType() {
        return type;
    }

    /**
     * Several types share one ErrorMessage, so distinct failures can show the same text; e.g.
     * TITLE_NULL and ISSUE_NULL both show ISSUE_NOT_AVAILABLE.
     */
    public enum Type {

        NETWORK_ERROR(ErrorMessage.NETWORK),
        SERVER_INTERNAL_ERROR(ErrorMessage.APP_INTERNAL),
        MAINTENANCE(ErrorMessage.MAINTENANCE),
        STORAGE_FULL(ErrorMessage.STORAGE_FULL),
        SD_CARD_NOT_AVAILABLE(ErrorMessage.SD_CARD_NOT_AVAILABLE),
        CATEGORY_DEFAULT(ErrorMessage.CATEGORY_DEFAULT),
        EMPTY_INQUIRY_TEXT(ErrorMessage.EMPTY_INQUIRY_TEXT),
        AUTH_LOCKED(ErrorMessage.LOCKED),
        AUTH_NOT_SUBSCRIBED(ErrorMessage.NOT_SUBSCRIBED),
        AUTH_BILLING_OVERDUE(ErrorMessage.BILLING_OVERDUE),
        AUTH_TOO_MANY_DEVICES(ErrorMessage.TOO_MANY_DEVICES),
        AUTH_TOO_MANY_DEVICES_B2B_WIFI(ErrorMessage.TOO_MANY_DEVICES_B2B_WIFI),
        AUTH_NOT_PERMITTED(ErrorMessage.CANNOT_CONFIRM_SUBSCRIPTION),
        AUTH_INVALID_CREDENTIALS(ErrorMessage.INVALID_CREDENTIALS),
        AUTH_INVALID_USERNAME(ErrorMessage.INVALID_USERNAME),
        BLOCKED_IP(ErrorMessage.BLOCKED_IP),
        SSO_INVALID_ACCOUNT(ErrorMessage.SSO_INVALID_ACCOUNT),
        TRIAL_EXPIRED(null),
        B2B_TRIAL_EXPIRED(null),

        FAILED_TO_RETRIEVE_ACCESS_TOKEN(ErrorMessage.SERVER_INTERNAL),

        SOURCE_KIOSK_NULL(ErrorMessage.APP_INTERNAL), // App internal
        TITLE_NULL(ErrorMessage.ISSUE_NOT_AVAILABLE),
        ISSUE_NULL(ErrorMessage.ISSUE_NOT_AVAILABLE),
        READER_DOC_TYPE_DETERMINATION_EXCEPTION(ErrorMessage.APP_INTERNAL), // App internal
        SOURCE_KIOSK_IS_NOT_ACQUIRED(ErrorMessage.APP_INTERNAL), // App internal
        SOURCE_KIOSK_IS_NOT_READABLE(ErrorMessage.APP_INTERNAL), // App internal
        DOWNLOAD_EXCEPTION_OCCURRED(ErrorMessage.DOWNLOAD),
        LINK_DEVICE_FAILED(ErrorMessage.LINK_DEVICE_FAILED),

        USER_NOT_SET(ErrorMessage.APP_INTERNAL),
        UNKNOWN(ErrorMessage.APP_INTERNAL),
        B2BWIFI_LOCATION_PERMISSION_ERROR(ErrorMessage.B2BWIFI_LOCATION_PERMISSION),
        B2BWIFI_OUT_OF_WIFI_AREA(ErrorMessage.B2BWIFI_OUT_OF_WIFI_AREA),
        B2BWIFI_TIME_OUT(ErrorMessage.B2BWIFI_TIMEOUT);

        /**
         * The text getErrorText shows for this type; TRIAL_EXPIRED and B2B_TRIAL_EXPIRED hold null
         * here.
         */
        public ErrorMessage errorMessage;

        Type(ErrorMessage errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Pairs a string resource with the optional link that getErrorText passes as its format
     * argument.
     */
    public enum ErrorMessage {
        NETWORK(R.string.error_network),
        SERVER_INTERNAL(R.string.error_server_internal),
        MAINTENANCE(R.string.error_maintenance),
        APP_INTERNAL(R.string.error_app_internal, "https://help.example/s/faq"),
        CANNOT_CONFIRM_SUBSCRIPTION(R.string.error_cannot_confirm_subscription, "https://help.example/s/faq"),
        TOO_MANY_DEVICES(R.string.error_too_many_devices,
                "https://shop.example/mypage"),
        TOO_MANY_DEVICES_B2B_WIFI(R.string.error_too_many_devices_b2b_wifi),
        NOT_SUBSCRIBED(R.string.error_not_subscribed, "https://shop.example/"),
        BILLING_OVERDUE(R.string.error_billing_overdue, "https://shop.example/mypage"),
        LOCKED(R.string.error_locked, "https://help.example/s/ask"),
        STORAGE_FULL(R.string.error_storage_full),
        DOWNLOAD(R.string.error_download),
        LINK_DEVICE_FAILED(R.string.error_link_device_failed, "https://help.example/s/faq"),
        BLOCKED_IP(R.string.error_blocked_ip),
        SSO_INVALID_ACCOUNT(R.string.error_sso_invalid_account),
        ISSUE_NOT_AVAILABLE(R.string.error_issue_not_available, "https://help.example/s/faq"),
        SD_CARD_NOT_AVAILABLE(R.string.error_sd_card_not_available),
        CATEGORY_DEFAULT(R.string.error_category_default),
        INVALID_CREDENTIALS(R.string.error_invalid_credentials),
        /**
         * Shares the invalid-credentials string with INVALID_CREDENTIALS.
         */
        INVALID_USERNAME(R.string.error_invalid_credentials),
        EMPTY_INQUIRY_TEXT(R.string.error_empty_inquiry_text),
        B2BWIFI_LOCATION_PERMISSION(R.string.b2bwifi_error_location_permission_failed),
        B2BWIFI_OUT_OF_WIFI_AREA(R.string.b2bwifi_error_out_of_wifi_area),
        B2BWIFI_TIMEOUT(R.string.b2bwifi_error_timeout_exception),
        ;

        public int stringRes;
        public String linkUrl;

        /**
         * linkUrl stays null for these messages.
         */
        ErrorMessage(int stringRes) {
            this.stringRes = stringRes;
            this.linkUrl = null;
        }

        ErrorMessage(int stringRes, String linkUrl) {
            this.stringRes = stringRes;
            this.linkUrl = linkUrl;
        }
    }
}
