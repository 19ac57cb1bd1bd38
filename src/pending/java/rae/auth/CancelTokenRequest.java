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
        n0(1);
        // Configure path
        q0("engine/token_cancel");
        // Add parameters
        k0("client_id", config.getClientId());
        k0("client_secret", config.getClientSecret());
        k0("access_token", accessToken);
    }

    /**
     * The body is ignored and the listener always receives null. Unlike TokenRequest, a success
     * body is not checked for OAuth2 error fields.
     */
    @Override
    protected Void e0(final String json) throws JsonSyntaxException,
            VolleyError {
        return null;
    }

}
