package app.token;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

/**
 * Interface to provide a token.
 */
@KeepForSdk
public interface TokenProvider {
    /**
     * Requests a token; the result is passed to the given callback.
     *
     * @param callback TokenCallback to receive the requestToken result.
     */
    @KeepForSdk
    void requestToken(TokenCallback callback);

    /**
     * Requests a token as a {@link Task}.
     *
     * @return Task of the token-request.
     */
    @KeepForSdk
    Task<String> getTokenTask();

    /**
     * Get the token.
     *
     * @return Return the token
     */
    @KeepForSdk
    String getToken();

    /**
     * Callback receiving the result of {@link #requestToken(TokenCallback)}.
     */
    @KeepForSdk
    interface TokenCallback {
        /**
         * Called with the requested token.
         *
         * @param token String-value of the token.
         */
        @KeepForSdk
        void onToken(String token);
    }
}
