/*
 * Volley error that carries a service error code and message, and optionally the request, the
 * network response handed to VolleyError, and an underlying cause.
 */
package jp.co.valvilio.api.rae.idinformation;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.NetworkResponse;

/**
 * Volley error carrying an error code and an error message.
 */
public class IdInformationException extends VolleyError {
    private final String mErrorCode;
    private final String mErrorMessage;
    private final Request<?> mRequest;

    public IdInformationException(String errorCode, String errorMessage) {
        this(errorCode, errorMessage, null, null, null);
    }

    public IdInformationException(String errorCode, String errorMessage,
                                  Request<?> request, NetworkResponse response,
                                  Throwable cause) {
        // The response, which is null when the two-argument constructor is used, is handed to
        // VolleyError as the error's network response.
        super(response);

        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mRequest = request;

        // A Throwable's cause can be set only once, so initCause is skipped when no cause is
        // given.
        if (cause != null) {
            initCause(cause);
        }
    }

    /**
     * Returns the error code
     * @return errorCode
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        // super.toString uses getMessage, so code "E1" with message "bad" yields the class name,
        // then ": bad", then ", Code: E1".
        return super.toString() + ", Code: " + mErrorCode;
    }
}
