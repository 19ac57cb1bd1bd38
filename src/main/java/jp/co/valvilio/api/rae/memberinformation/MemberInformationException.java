package jp.co.valvilio.api.rae.memberinformation;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.NetworkResponse;

/**
 * Error returned by the member information API.
 */
public class MemberInformationException extends VolleyError {
    /**
     * An identification code of error.
     */
    private final String mErrorCode;

    /**
     * The error message.
     */
    private final String mErrorMessage;

    /**
     * The request that error came from.
     */
    private final Request<?> mRequest;

    /**
     * @param errorCode    Identification code of error.
     * @param errorMessage Content of error.
     */
    public MemberInformationException(String errorCode, String errorMessage) {
        // Delegates with no request, server response or cause, so only the code and message are
        // kept.
        this(errorCode, errorMessage, null, null, null);
    }

    /**
     * @param errorCode     Identification code of error.
     * @param errorMessage  Content of error.
     * @param request       The request that error came from.
     * @param errorResponse Response from the server.
     * @param throwable     Other throwable that might be the cause of this exception.
     */
    public MemberInformationException(final String errorCode, final String errorMessage, Request<?> request,
                                      NetworkResponse errorResponse, Throwable throwable) {
        // The server response goes to VolleyError; the code and message are held here and
        // getMessage returns the message instead.
        super(errorResponse);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mRequest = request;

        // initCause may be called only once, so a null throwable is skipped and no cause is
        // recorded.
        if (throwable != null) {
            initCause(throwable);
        }
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        // Appends the code to VolleyError's string, e.g. "...MemberInformationException: msg,
        // Code: E1".
        return super.toString() + ", " + "Code: " + mErrorCode;
    }
}
