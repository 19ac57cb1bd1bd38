/*
 * Obtains, refreshes and revokes access tokens from a token engine for either a Japan-ID (password
 * grant) or a global-ID account, and uses an obtained token to fetch the user's name and an
 * encrypted tracking id. Each network call is enqueued on a Volley RequestQueue and then awaited
 * through a RequestFuture with a fixed timeout, so every network method blocks its calling thread.
 * Engine failures pass through handleException, which turns selected error codes into
 * AuthFailureError. Instances come only from Builder, whose token type decides which member client
 * is created, and tokens are wrapped in AuthToken with a computed expiry and stored as JSON via
 * serialize and deserialize.
 */
package jp.co.valvilio.sdtd.user.auth;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.idinformation.EncryptedEasyIdRequest;
import app.member.GlobalMemberClient;
import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;
import challenge.Challenge;
import com.android.volley.toolbox.RequestFuture;
import jp.co.valvilio.api.rae.engine.EngineException;
import jp.co.valvilio.api.rae.engine.model.GrantType;
import jp.co.valvilio.api.rae.engine.model.SolvedChallenge;
import jp.co.valvilio.api.rae.engine.model.TokenParam;
import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.api.rae.idinformation.model.GetEncryptedEasyIdResult;
import jp.co.valvilio.api.rae.memberinformation.MemberInformationException;
import jp.co.valvilio.api.rae.memberinformation.model.GetNameResult;
import login.AppServices;
import memberinfo.NameRequest;
import memberinfo2.NameInfo;
import auth.AuthProvider;
import auth.AuthToken;
import app.securestore.Logger;
import rae.auth.EngineClient;

public class AuthProviderRAE extends AuthProvider<TokenResult> {

    private final Logger log = new Logger(AuthProviderRAE.class.getSimpleName());

    /**
     * Each token type fixes the grant type sent at login: JAPAN_ID uses the password grant,
     * GLOBAL_ID the global-id grant.
     */
    public enum TokenType {
        @Deprecated GLOBAL_ID(GrantType.GLOBAL_ID),
        JAPAN_ID(GrantType.PASSWORD);

        private final GrantType grantType;

        TokenType(GrantType grantType) {
            this.grantType = grantType;
        }
    }

    private final EngineClient engineClient;
    /**
     * Exactly one of globalMemberClient and japanIdMemberClient is non-null, chosen by token type
     * in the constructor; getNameInfo and the publish step in login rely on this.
     */
    private final GlobalMemberClient globalMemberClient;
    private final NameRequest japanIdMemberClient;
    private final String identityKey;
    final private String domain;
    private final Set<String> scopes;
    private String mallId;
    private String deviceId;
    private String serviceId;
    private final TokenType tokenType;
    private final boolean expiryEnabled;
    /**
     * Subtracted from the server-given lifetime in toTokenResult, so a token is treated as expired
     * before the server would reject it.
     */
    private final long expiryMarginMillis;
    private final boolean refreshSupported;
    private final boolean publishToken;

    @Override
    protected void handleException(Exception e) throws VolleyError {
        // Futures wrap request failures in ExecutionException, so the cause is unwrapped first to
        // let the engine checks see the real error.
        if (e instanceof ExecutionException) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                e = (Exception) cause;
            }
        }
        if (e instanceof EngineException) {
            EngineException ee = (EngineException) e;
            // Remapping some engine errors to AuthFailureError.
            if ("invalid_request".equals(ee.getErrorCode()) && "required parameter is wrong".equals(ee.getMessage())) {
                throw new AuthFailureError(ee.getMessage(), e);
            } else if ("invalid_grant".equals(ee.getErrorCode())) {
                throw new AuthFailureError(ee.getMessage(), e);
            } else if ("invalid_client".equals(ee.getErrorCode()) && "client has no permission to publish token".equals(ee.getMessage())) {
                throw new AuthFailureError(ee.getMessage(), e);
            } else {
                // Any other engine error is rethrown unchanged.
                throw ee;
            }
        } else {
            // Errors that are not EngineException, including unwrapped causes, go to the base
            // class handling.
            super.handleException(e);
        }
    }

    @Override
    public AuthToken<TokenResult> login(RequestQueue requestQueue, String username, String password) throws VolleyError {
        try {
            // The challenge is optional: if fetching it throws IOException, or it has no guess so
            // requireNonNull throws, the error is logged and the token request goes ahead with a
            // null solved challenge.
            SolvedChallenge challenge = null;
            try {
                Challenge c = AppServices.getInstance().getChallengeClient().getChallenge();
                String solution = Objects.requireNonNull(c.getGuess());
                challenge = SolvedChallenge.builder()
                        .setPageId(c.getPageId())
                        .setSealedEnvelope(c.getSealedEnvelope())
                        .setGuess(solution)
                        .build();
            } catch (IOException | NullPointerException e) {
                log.error("Could not retrieve challenge", e);
            }
            TokenParam param = TokenParam.builder()
                    .setGrantType(tokenType.grantType)
                    .setUsername(username)
                    .setPassword(password)
                    .setScopes(scopes)
                    .setMallId(mallId)
                    .setServiceId(serviceId)
                    .setSolvedChallenge(challenge)
                    .build();
            // The future serves as both success and error listener, and get waits up to 10
            // seconds, throwing TimeoutException when no reply arrives.
            final RequestFuture<TokenResult> future = RequestFuture.newFuture();
            engineClient.requestToken(param, future, future)
                    .setTag("user__ignoreAuthRequest")
                    .enqueue(requestQueue);
            TokenResult token = future.get(10, TimeUnit.SECONDS);
            // Publishing runs only for a global-ID provider, the only kind with a
            // globalMemberClient, only when the result reports getFirstTime true, and only when
            // publishToken is set. Its reply is awaited but discarded, and a failure there fails
            // the whole login.
            if (globalMemberClient != null && token.getFirstTime() && publishToken) {
                RequestFuture<Void> pubFuture = RequestFuture.newFuture();
                // The member client holds the access token as state, so it is set before the
                // request is built.
                globalMemberClient.setAccessToken(token.getAccessToken());
                globalMemberClient.createRegsystemRequest(pubFuture, pubFuture)
                        .setTag("user__ignoreAuthRequest")
                        .enqueue(requestQueue);
                pubFuture.get(10, TimeUnit.SECONDS);
            }
            return toTokenResult(token);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            handleException(e);
            // handleException is expected to throw; null is returned only if it comes back without
            // throwing.
            return null;
        }
    }

    @Override
    public String getTrackingIdentifier(RequestQueue requestQueue, String accessToken) throws RuntimeException {
        // Bad arguments raise IllegalArgumentException, while request failures below are logged
        // and yield null instead of an exception.
        if (requestQueue == null) {
            throw new IllegalArgumentException("RequestQueue is null");
        }
        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("Token is empty");
        }
        final RequestFuture<GetEncryptedEasyIdResult> future = RequestFuture.newFuture();
        // Unlike the other calls, this request is added to the queue directly and goes to the
        // configured domain.
        requestQueue.add(EncryptedEasyIdRequest.builder()
                .setAccessToken(accessToken)
                .setBaseUrl(domain)
                .build()
                .newEncryptedEasyIdRequest(future, future));
        try {
            GetEncryptedEasyIdResult res = future.get(10, TimeUnit.SECONDS);
            return res.getEasyId();
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            log.error("Could not retrieve tracking identifier", e);
            return null;
        }
    }

    @Override
    public void logout(RequestQueue requestQueue, String token, TokenResult user) throws VolleyError {
        try {
            final RequestFuture<Void> future = RequestFuture.newFuture();
            engineClient.cancelToken(token, future, future)
                    .setTag("user__ignoreAuthRequest")
                    .enqueue(requestQueue);
            future.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            handleException(e);
        }
    }

    @Override
    public String serialize(TokenResult tokenResult) {
        // A new Gson with the AutoParcel adapter factory is built on each call; deserialize builds
        // the same configuration, so JSON written here reads back into a TokenResult.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create();
        return gson.toJson(tokenResult);
    }

    public NameInfo getNameInfo(RequestQueue requestQueue, String token) {
        try {
            // The Japan-ID name service is used when that client exists, otherwise the global
            // member service; both wait up to 60 seconds and keep only first and last name.
            if (japanIdMemberClient != null) {
                log.debug("Getting JID name info");
                final RequestFuture<GetNameResult> future = RequestFuture.newFuture();
                japanIdMemberClient.setAccessToken(token);
                japanIdMemberClient.createRequest(future, future)
                        .setTag("user__ignoreAuthRequest")
                        .enqueue(requestQueue);
                GetNameResult n = future.get(60, TimeUnit.SECONDS);
                return new NameInfo(n.getFirstName(), n.getLastName());
            } else {
                log.debug("Getting GID name info");
                final RequestFuture<jp.co.valvilio.api.rae.globalmemberinformation.model.GetNameResult> future = RequestFuture.newFuture();
                globalMemberClient.setAccessToken(token);
                globalMemberClient.createGetNameRequest(future, future)
                        .setTag("user__ignoreAuthRequest")
                        .enqueue(requestQueue);
                jp.co.valvilio.api.rae.globalmemberinformation.model.GetNameResult n = future.get(60, TimeUnit.SECONDS);
                return new NameInfo(n.getFirstName(), n.getLastName());
            }
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            // A MemberInformationException with code "system_error" is logged at info level as a
            // missing profile; every other failure is logged as an error, and all failures return
            // null.
            Throwable cause = e.getCause();
            if (cause instanceof MemberInformationException && ((MemberInformationException) cause).getErrorCode().equals("system_error")) {
                log.info("No profile available");
            } else {
                log.error("Could not retrieve name info", e);
            }
            return null;
        }
    }

    @Override
    public AuthToken<TokenResult> refreshToken(RequestQueue requestQueue, TokenResult user) throws VolleyError, UnsupportedOperationException {
        // Refresh is refused with UnsupportedOperationException, not a VolleyError, for global-ID
        // providers and when refresh support was turned off.
        if (tokenType == TokenType.GLOBAL_ID || !refreshSupported) {
            throw new UnsupportedOperationException(getClass() + ".refreshToken() not supported");
        }
        try {
            // The refresh grant reuses the refresh token from the stored result and the same
            // scopes as login; no other login parameters are sent.
            TokenParam param = TokenParam.builder()
                    .setGrantType(GrantType.REFRESH_TOKEN)
                    .setRefreshToken(user.getRefreshToken())
                    .setScopes(scopes)
                    .build();
            final RequestFuture<TokenResult> future = RequestFuture.newFuture();
            engineClient.requestToken(param, future, future)
                    .setTag("user__ignoreAuthRequest")
                    .enqueue(requestQueue);
            TokenResult token = future.get(10, TimeUnit.SECONDS);
            return toTokenResult(token);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            handleException(e);
            return null;
        }
    }

    /**
     * With expiry enabled the expiry is now plus the server lifetime minus the margin: expiresIn
     * 3600 s with the default 60 000 ms margin gives now + 3 600 000 − 60 000 = now + 3 540 000
     * ms. With expiry disabled it stays 0.
     */
    protected AuthToken<TokenResult> toTokenResult(TokenResult tokenResult) {
        long expiryTime = 0;
        final long now = System.currentTimeMillis();
        final long expiresInMillis = TimeUnit.SECONDS.toMillis(tokenResult.getExpiresIn());
        if (expiryEnabled) {
            expiryTime = now + expiresInMillis - expiryMarginMillis;
        }
        return new AuthToken<TokenResult>(
                tokenResult.getAccessToken(),
                expiryTime,
                tokenResult);
    }

    @Override
    public TokenResult deserialize(String token) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create();
        // Reads JSON in the form serialize writes, which needs the same adapter factory.
        return gson.fromJson(token, TokenResult.class);
    }

    @Override
    public String getIdentityKey() {
        return identityKey;
    }

    /**
     * Starts a builder preset to the global-ID token type.
     */
    @Deprecated
    public static Builder forGlobalId() {
        return new Builder().setTokenType(TokenType.GLOBAL_ID);
    }

    /**
     * Starts a builder preset to the Japan-ID token type, which uses the password grant.
     */
    public static Builder forJapanId() {
        return new Builder().setTokenType(TokenType.JAPAN_ID);
    }

    private AuthProviderRAE(Builder builder) {
        // One engine client, set up with the client credentials and domain, serves login, refresh
        // and logout.
        engineClient = EngineClient.newBuilder()
                .setClientId(builder.clientId)
                .setClientSecret(builder.clientSecret)
                .setDomain(builder.domain)
                .build();
        // A global-ID provider gets only the global member client, with the mall id; the other
        // type gets only the Japan-ID name client.
        if (builder.tokenType == TokenType.GLOBAL_ID) {
            japanIdMemberClient = null;
            globalMemberClient = GlobalMemberClient.create()
                    .setDomain(builder.domain)
                    .setMallId(builder.mallId)
                    .build();
        } else {
            japanIdMemberClient = NameRequest.builder()
                    .setDomain(builder.domain)
                    .build();
            globalMemberClient = null;
        }
        this.domain = builder.domain;
        // Scopes are copied so later changes to the builder's set do not alter this provider.
        this.scopes = new HashSet<>(builder.scopes);
        this.mallId = builder.mallId;
        this.deviceId = builder.deviceId;
        this.serviceId = builder.serviceId;
        this.tokenType = builder.tokenType;
        this.publishToken = builder.publishToken;
        this.refreshSupported = builder.refreshSupported;
        this.expiryEnabled = builder.expiryEnabled;
        this.expiryMarginMillis = builder.expiryMarginMillis;
        // The identity key joins domain, client id, mall id, service id and the comma-joined
        // scopes, leaving out the client secret; unset values appear as the text "null", e.g.
        // "domain=d;clientid=c;mallid=null;serviceid=s;scopes=a,b", with scope order following the
        // set's iteration.
        this.identityKey = "domain=" + builder.domain + ";"
                + "clientid=" + builder.clientId + ";"
                + "mallid=" + builder.mallId + ";"
                + "serviceid=" + builder.serviceId + ";"
                + "scopes=" + ScopeUtils.join(builder.scopes);
    }

    /**
     * Collects settings for one provider; defaults are expiry on with a 60 000 ms margin, refresh
     * supported, token publishing off and a preset domain.
     */
    public static class Builder {

        private String clientId, clientSecret, mallId, deviceId, serviceId;
        private Set<String> scopes;
        private TokenType tokenType = null;
        private String domain = "https://api.example";
        private boolean expiryEnabled = true;
        private boolean refreshSupported = true;
        private boolean publishToken = false;
        private long expiryMarginMillis = 60L * 1000L;

        public Builder setClientCredentials(String id, String secret) {
            clientId = id;
            clientSecret = secret;
            return this;
        }

        public Builder setExpiryEnabled(boolean enabled) {
            expiryEnabled = enabled;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        @Deprecated
        public Builder setMallId(String mallId) {
            this.mallId = mallId;
            return this;
        }

        /**
         * Parses a comma-separated list, e.g. "a, b" becomes {a, b}.
         */
        public Builder setScopesFromString(String scopes) {
            return setScopes(ScopeUtils.split(scopes));
        }

        public Builder setScopes(Set<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setTokenType(TokenType tokenType) {
            this.tokenType = tokenType;
            return this;
        }

        public AuthProviderRAE build() {
            // Checks run in the order domain, client id, client secret, token type, scopes, and
            // the first missing one is reported; empty strings count as missing, while an empty
            // scope set passes.
            if (TextUtils.isEmpty(domain)) {
                throw new IllegalArgumentException("Domain not set");
            } else if (TextUtils.isEmpty(clientId)) {
                throw new IllegalArgumentException("Client-Id not set");
            } else if (TextUtils.isEmpty(clientSecret)) {
                throw new IllegalArgumentException("Client-Secret not set");
            } else if (tokenType == null) {
                throw new IllegalArgumentException("Tokentype not set");
            } else if (scopes == null) {
                throw new IllegalArgumentException("Scope not set");
            }
            return new AuthProviderRAE(this);
        }

    }

}
