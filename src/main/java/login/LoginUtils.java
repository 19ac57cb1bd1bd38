/*
 * Static helpers for the login code: a main-thread guard, a request queue factory, a factory for
 * the login service, and the token ID format. They also convert between provider tokens and cached
 * tokens. Token IDs take the form "authType/identityKey/userId". The auth type is read back as the
 * text before the first slash.
 */
package login;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.util.Locale;

import auth.AuthProvider;
import auth.AuthToken;
import jp.co.valvilio.sdtd.user.BlockingOperationOnMainThreadException;
import jp.co.valvilio.sdtd.user.account.AccountService;
import jp.co.valvilio.sdtd.user.tokencache.Token;
import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

@Deprecated
public class LoginUtils {

    /**
     * Disables the blocking operation error check on the main thread.
     */
    public static boolean skipMainThreadCheck = false;

    /**
     * Passes when called off the main thread or when skipMainThreadCheck is set. Otherwise it
     * throws, so blocking network work never runs on the UI thread.
     */
    public static void assertNotOnMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread() || skipMainThreadCheck) {
            return;
        }
        else {
            throw new BlockingOperationOnMainThreadException();
        }
    }

    public static RequestQueue createRequestQueue(Context context) {
        // NoCache means Volley caches no responses. start() must run before any request is
        // dispatched.
        RequestQueue queue = new RequestQueue(new NoCache(),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    /**
     * Example: authType "pw", identity key "k1" and user "bob" give "pw/k1/bob". Locale.ENGLISH
     * keeps the formatting the same under any device locale.
     */
    static String buildTokenId(String authType, AuthProvider<?> authProvider, String userId) {
        return String.format(Locale.ENGLISH, "%s/%s/%s", authType, authProvider.getIdentityKey(), userId);
    }

    /**
     * Does the reverse of toCachedToken: the provider deserializes the cached string data back
     * into its typed data.
     */
    static <T> AuthToken<T> createTokenResult(Token token, AuthProvider<T> authProvider) {
        return new AuthToken<>(
                token.getToken(),
                token.getValidUntil(),
                authProvider.deserialize(token.getTokenData())
        );
    }

    static <T> Token toCachedToken(String tokenId, AuthToken<T> authToken, AuthProvider<T> authProvider) {
        return new Token(
                tokenId,
                authToken.getToken(),
                authProvider.serialize(authToken.getData()),
                authToken.getValidUntil()
        );
    }

    public static LoginService createLoginService(Context context,
                                                  RequestQueue requestQueue,
                                                  AccountService accountService,
                                                  TokenCache tokenCache) {
        return new LoginServiceImpl(context, requestQueue, accountService, tokenCache);
    }

    /**
     * With the limit -1, split keeps empty parts, and the result always has a first element. So
     * "pw/k1/bob" yields "pw", and "" yields "".
     */
    static String extractAuthType(String tokenId) {
        String[] parts = tokenId.split("/", -1);
        return parts[0];
    }

    /**
     * Forbidding '/' keeps extractAuthType's first segment equal to the auth type that
     * buildTokenId used.
     */
    static boolean isValidAuthType(String authType) {
        return authType.length() > 0 && authType.indexOf('/') == -1;
    }
}
