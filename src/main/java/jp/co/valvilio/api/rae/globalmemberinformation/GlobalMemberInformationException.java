package jp.co.valvilio.api.rae.globalmemberinformation;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.NetworkResponse;

/**
 * Error class of GlobalMemberInformation SDK.
 */
@Deprecated
public class GlobalMemberInformationException extends VolleyError {
    /** Error code. */
    private final String mErrorCode;
    /** Error message. */
    private final String mErrorMessage;
    /** Volley request. */
    private final Request<?> mRequest;

    /**
     * Constructor.
     *
     * @param errorCode Error code
     * @param errorMessage Error message
     */
    public GlobalMemberInformationException(final String errorCode, final String errorMessage) {
        this(errorCode, errorMessage, null, null, null);
    }

    /**
     * Constructor.
     *
     * @param errorCode Error code
     * @param errorMessage Error message
     * @param request Request object
     * @param errResponse Error response object
     * @param cause Cause exception
     */
    public GlobalMemberInformationException(
            final String errorCode,
            final String errorMessage,
            final Request<?> request,
            final NetworkResponse errResponse,
            final Throwable cause) {
        // The error response goes to VolleyError so its network response stays available; the
        // request and code are kept here alongside it.
        super(errResponse);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mRequest = request;

        // initCause may be called only once, so it is skipped when there is no cause rather than
        // recording a null cause.
        if (cause != null) {
            initCause(cause);
        }
    }

    /**
     * Return error code.
     *
     * @return error code
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * Return error message.
     *
     * @return error message
     */
    @Override
    public String getMessage() {
        // Returns only the message given to the constructor, which may be null, not any message
        // held by the superclass.
        return mErrorMessage;
    }

    /**
     * Return error code and message.
     *
     * @return error code and message
     */
    @Override
    public String toString() {
        // Appends the code to the standard Throwable form, which already includes getMessage.
        return super.toString() + ", Code: " + mErrorCode;
    }
}
