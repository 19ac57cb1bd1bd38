package app.member;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.globalmemberinformation.GlobalMemberInformationException;

import com.android.volley.NetworkResponse;

/**
 * Abstract base class for a request.
 *
 * @param <T> The kind of object that the response will be converted into.
 */
abstract class MemberRequest<T> extends BaseRequest<T> {
    private static final String HEADER_AUTHORIZATION = "Authorization";

    public MemberRequest(GlobalMemberClient client, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(listener, errorListener);

        // The access token is read only here. A later setAccessToken on the client does not change
        // a request that already exists.
        setDomain(client.getDomain());
        setAuthorization(client.getAccessToken());
    }

    /**
     * Turns an error response whose body carries "error" and "error_description" into a
     * GlobalMemberInformationException bound to this request and response. In every other case,
     * including unparsable bodies, the original error is returned unchanged.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        final NetworkResponse response = error.networkResponse;

        if (response != null && response.data != null) {
            try {
                String json = new String(response.data, parseCharset(response).name());
                JsonParser parser = new JsonParser();
                JsonObject errorObj = parser.parse(json).getAsJsonObject();

                ErrorChecker.checkError(errorObj);  // Throws if the body describes an error.
            } catch (GlobalMemberInformationException e) {
                // At this point the exception is a plain GlobalMemberInformationException that
                // is not attached to a request (as it was an internal detail). As we now have
                // a reference to our request and to the raw response we create a new exception,
                // bind it to everything to return it.
                return new GlobalMemberInformationException(
                        e.getErrorCode(), e.getMessage(), this, error.networkResponse, e);
            } catch (Exception e) {
                // Do not break parsing if the code above causes an exception,
                // instead just log the exception and return the "raw" error.
                Log.w(getClass().getSimpleName(), "Error while parsing error: " + e.toString());
            }
        }
        // The "raw" error is returned if no modifications had to be done
        return error;
    }

    /**
     * Rethrows parse-time API errors with this request and the response attached.
     */
    @Override
    protected T parseResult(NetworkResponse response) throws Exception {
        try {
            return super.parseResult(response);
        } catch (GlobalMemberInformationException e) {
            throw new GlobalMemberInformationException(e.getErrorCode(), e.getMessage(), this, response, e);
        }
    }

    /**
     * A null token takes the other branch, so no "OAuth2 null" value is built. Example: the token
     * abc gives "OAuth2 abc".
     */
    public void setAuthorization(Object authorization) {
        if (authorization != null) {
            setHeader(HEADER_AUTHORIZATION, "OAuth2 " + authorization);
        } else {
            removeHeader(HEADER_AUTHORIZATION);
        }
    }
}
