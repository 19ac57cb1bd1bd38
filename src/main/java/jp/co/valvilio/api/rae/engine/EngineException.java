package jp.co.valvilio.api.rae.engine;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.NetworkResponse;

/**
 * Wrapper exception class thrown from Engine
 */
public class EngineException extends VolleyError {

    /**
     * Request causing the exception
     */
    private final Request<?> mRequest;

    /**
     * Error code
     */
    private final String mErrorCode;

    /**
     * Error message
     */
    private final String mErrorMessage;

    /**
     * Constructor
     *
     * @param errorCode Error code
     * @param errorMsg  Error message string
     */
    public EngineException(String errorCode, String errorMsg) {
        // Delegates with no request, response or cause, so the superclass receives a null response
        // and no cause is set.
        this(errorCode, errorMsg, null, null, null);
    }

    /**
     * Constructor
     *
     * @param errorCode Error code
     * @param errorMsg  Error message string
     * @param request   Request causing exception
     * @param response  API response
     * @param cause     Exception causing the error
     */
    public EngineException(String errorCode, String errorMsg, Request<?> request,
                    NetworkResponse response, Throwable cause) {
        // The response goes to the Volley superclass; the code and message are kept separately
        // because getMessage reads only the stored message.
        super(response);
        mErrorCode = errorCode;
        mErrorMessage = errorMsg;
        mRequest = request;

        // Set cause if cause is available
        if (null != cause) {
            // initCause may be called only once per throwable, so it is skipped when no cause is
            // given.
            initCause(cause);
        }
    }

    /**
     * Get error code
     *
     * @return Error code
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        // Returns the message given at construction rather than the superclass message.
        return mErrorMessage;
    }

    @Override
    public String toString() {
        // Appends the error code so it shows in logs next to the superclass text.
        return super.toString() + ", Code: " + mErrorCode;
    }
}
