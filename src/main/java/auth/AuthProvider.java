package auth;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

/**
 * A sign-in back end that the login service registers under an auth type: it logs a user in,
 * refreshes and cancels tokens, and turns its token data into a string for the token cache and
 * back.
 */
public abstract class AuthProvider<T> {

    public abstract AuthToken<T> login(RequestQueue requestQueue, String username, String password) throws VolleyError;

    public abstract AuthToken<T> refreshToken(RequestQueue requestQueue, T data) throws VolleyError, UnsupportedOperationException;

    public abstract void logout(RequestQueue requestQueue, String token, T data) throws VolleyError;

    public abstract String getTrackingIdentifier(RequestQueue requestQueue, String accessToken);

    public abstract String serialize(T data);

    public abstract T deserialize(String data);

    /** The key that tells this provider's tokens apart in the token cache. */
    public abstract String getIdentityKey();

    /** Rethrows a failed request's exception as the VolleyError that callers handle. */
    protected void handleException(Exception e) throws VolleyError {
        if (e instanceof VolleyError) {
            throw (VolleyError) e;
        }
        throw new VolleyError(e);
    }
}
