/*
 * Base for member-information requests that sets the domain and the OAuth2 Authorization header
 * from a NameRequest. Responses go through the base parser, and a MemberInformationException
 * thrown there is rethrown with this request and the response attached. For failed HTTP calls, the
 * error body is decoded and checked with MemberInformationErrors, so a service error replaces the
 * generic Volley error.
 */
package memberinfo;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.memberinformation.MemberInformationException;

import com.android.volley.NetworkResponse;

abstract class MemberInformationRequest<T> extends BaseRequest<T> {
    MemberInformationRequest(NameRequest requestConfig, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(listener, errorListener);
        setDomain(requestConfig.getDomain());
        setAuthorization(requestConfig.getAccessToken());
    }

    @Override // BaseRequest
    protected T parseResult(NetworkResponse response) throws Exception {
        try {
            return super.parseResult(response);
        } catch (MemberInformationException e) {
            throw new MemberInformationException(e.getErrorCode(), e.getMessage(), this, response, e);
        }
    }

    @Override // BaseRequest
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        byte[] data;

        NetworkResponse networkResponse = volleyError.networkResponse;
        // The body is inspected only when the error carried a response with data; otherwise the
        // Volley error passes through unchanged.
        if (networkResponse != null && (data = networkResponse.data) != null) {
            try {
                String rawErrorResponse = new String(data, parseCharset(networkResponse).name());
                MemberInformationErrors.checkResponseErrors(new JsonParser().parse(rawErrorResponse).getAsJsonObject());
            } catch (MemberInformationException e) {
                return new MemberInformationException(e.getErrorCode(), e.getMessage(), this, volleyError.networkResponse, e);
            } catch (Exception e2) {
                Log.w(getClass().getSimpleName(), "Error while parsing error: " + e2.toString());
            }
        }
        return volleyError;
    }

    public void setAuthorization(Object accessToken) {
        // The token follows the scheme word and a space, e.g. token abc gives "OAuth2 abc".
        setHeader("Authorization", "OAuth2 " + accessToken);
    }
}
