/*
 * Builds the POST form that cancels an access token, sending the client credentials from
 * EngineClient plus the token itself. On success the body is ignored; error bodies are handled by
 * the shared error parsing in BaseTokenRequest.
 */
package rae.auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;

/**
 * Request to cancel an access token.
 */
final class CancelTokenRequest extends BaseTokenRequest<Void> {

    CancelTokenRequest(final EngineClient config,
                       final String accessToken, final Response.Listener<Void> listener,
                       final Response.ErrorListener errorListener) {
        super(config, listener, errorListener);
        // Specify method (POST)
        setMethod(1);
        // Configure path
        setUrlPath("engine/token_cancel");
        // Add parameters
        setParam("client_id", config.getClientId());
        setParam("client_secret", config.getClientSecret());
        setParam("access_token", accessToken);
    }

    @Override
    protected Void parseResponse(final String json) throws JsonSyntaxException,
            VolleyError {
        // Any successful body is discarded, so listeners always receive null and only the error
        // path carries information.
        return null;
    }

}
