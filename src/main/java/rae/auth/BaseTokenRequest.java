package rae.auth;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.engine.EngineException;
import com.android.volley.NetworkResponse;

/**
 * Base class for {@link TokenRequest} as well as {@link CancelTokenRequest}.
 */
abstract class BaseTokenRequest<T> extends BaseRequest<T> {

    BaseTokenRequest(final EngineClient config,
                          final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(listener, errorListener);
        // Set domain on request
        setDomain(config.getDomain());
    }

    /**
     * Turns an OAuth2 error body into an EngineException that keeps the original network response.
     * A missing response or body, or a body that is not such an error object, returns the input
     * unchanged.
     */
    @Override
    protected VolleyError parseNetworkError(final VolleyError input) {
        final NetworkResponse response = input.networkResponse;
        if (response == null) {
            return input;
        }
        final byte[] data = response.data;
        if (data == null) {
            return input;
        }
        // The EngineException catch must stay before the general Exception catch, or an OAuth2
        // error would only be logged.
        try {
            // Try to parse response for OAuth2 errors
            final String json = new String(data, parseCharset(response).name());
            TokenUtils.checkError(new JsonParser().parse(json).getAsJsonObject());
        } catch (final EngineException e) {
            // Create EngineException using the error details
            return new EngineException(e.getErrorCode(), e.getMessage(), this,
                    input.networkResponse, e);
        } catch (final Exception e) {
            // Other parse errors are only logged; the original error is returned
            Log.w(getClass().getSimpleName(), "Error while parsing error: " + e.toString());
        }
        return input;
    }

    /**
     * Rewraps EngineException so it also carries this request and the response. Other exceptions
     * pass through unchanged.
     */
    @Override
    protected T parseResult(final NetworkResponse input) throws Exception {
        try {
            return super.parseResult(input);
        } catch (final EngineException e) {
            // Create EngineException containing the network response
            throw new EngineException(e.getErrorCode(), e.getMessage(), this, input, e);
        }
    }

}
