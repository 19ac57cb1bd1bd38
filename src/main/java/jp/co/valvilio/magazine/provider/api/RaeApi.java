package jp.co.valvilio.magazine.provider.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import login.AppServices;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hands out the member tokens that RingApi sends in its "Token-AE" (access token) and "Token-A"
 * headers. Both come from the signed-in session of the user module: the access token from its
 * Japan-ID handler, the other from its global-ID handler (the two handlers LoginManagerImpl
 * registers). The session may block on the network, so the lookup runs on a worker thread and the
 * callbacks are delivered on the main thread.
 */
public final class RaeApi {

    public static final RaeApi INSTANCE = new RaeApi();

    static final String ACCESS_TOKEN_HANDLER = "user__internal_jid";
    static final String RA_TOKEN_HANDLER = "user__internal_gid";

    private final Executor worker = Executors.newSingleThreadExecutor();
    private Handler mainHandler;
    private String accessToken;
    private String tokenUserId;

    private RaeApi() {
    }

    public void initialize(Context context) {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Gives the access token of the signed-in member. The token of an earlier call is reused
     * while the same member stays signed in, unless forcefully is set, which asks the session
     * again (it refreshes an expired token).
     */
    public void getRaeAccessToken(final AccessTokenCallback callback, final boolean forcefully) {
        final String cached = accessToken;
        final String cachedUserId = tokenUserId;
        if (!forcefully && cached != null && cachedUserId != null && cachedUserId.equals(signedInUserId())) {
            callback.onSucceeded6(cached);
            return;
        }
        worker.execute(() -> {
            try {
                final String userId = signedInUserId();
                final String token = fetchToken(ACCESS_TOKEN_HANDLER);
                tokenUserId = userId;
                accessToken = token;
                post(() -> callback.onSucceeded6(token));
            } catch (final Exception e) {
                accessToken = null;
                post(() -> callback.onFailed3(e));
            }
        });
    }

    /**
     * Runs consumer with the access token; a failure to get it goes to the callback's
     * onTokenRetrievalFailed.
     */
    public void requestWithRaeAccessToken(final RequestCallback<?> callback, final TokenConsumer consumer) {
        getRaeAccessToken(new AccessTokenCallback() {
            @Override
            public void onSucceeded6(String raeAccessToken) {
                consumer.onSucceeded4(raeAccessToken);
            }

            @Override
            public void onFailed3(Exception e) {
                callback.onTokenRetrievalFailed(e);
            }
        }, false);
    }

    /**
     * Runs consumer with the access token and the RA token; a failure to get either goes to the
     * callback's onTokenRetrievalFailed.
     */
    public void requestWithRaeAccessTokenAndRaToken(final RequestCallback<?> callback, final RaTokenConsumer consumer) {
        requestWithRaeAccessToken(callback, raeAccessToken -> worker.execute(() -> {
            try {
                final String raToken = fetchToken(RA_TOKEN_HANDLER);
                post(() -> consumer.onSucceeded3(raeAccessToken, raToken));
            } catch (final Exception e) {
                post(() -> callback.onTokenRetrievalFailed(e));
            }
        }));
    }

    private String fetchToken(String handler) throws Exception {
        AppServices services = AppServices.getInstance();
        if (services == null || !services.isLoggedIn()) {
            throw new IllegalStateException("no signed-in member");
        }
        return services.getSession().getHandler(handler).getToken();
    }

    private String signedInUserId() {
        AppServices services = AppServices.getInstance();
        return services == null || !services.isLoggedIn() ? null : services.getSession().getUserId();
    }

    private void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public interface AccessTokenCallback {
        void onSucceeded6(String raeAccessToken);

        void onFailed3(Exception e);
    }

    public interface TokenConsumer {
        void onSucceeded4(String raeAccessToken);
    }

    public interface RaTokenConsumer {
        void onSucceeded3(String raeAccessToken, String raToken);
    }

    /**
     * Result of a RingApi call made with the member's tokens.
     */
    public interface RequestCallback<T> {
        void onSucceeded(T data);

        void onFailed(RetrofitError e);

        void onTokenRetrievalFailed(Exception e);
    }

    /**
     * Result of a RingApi call that needs no token (the B2B calls), with the raw response.
     */
    public interface ResponseCallback<T> {
        void onSucceeded2(T data, Response response);

        void onFailed(RetrofitError e);
    }
}
