package rae.auth;

import com.android.volley.Response;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.engine.model.TokenParam;
import jp.co.valvilio.api.rae.engine.model.TokenResult;

/**
 * Wrapper for the {@link TokenRequest} and {@link CancelTokenRequest}.
 */
public class EngineClient {

    /**
     * All three fields are final and set only through Builder, so a built client cannot change.
     */
    private final String domain;

    private final String clientId;

    private final String clientSecret;

    /**
     * Create new {@link EngineClient}.
     *
     * @param builder {@link EngineClient.Builder}
     */
    private EngineClient(final EngineClient.Builder builder) {
        domain = builder.domain;
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
    }

    /**
     * Create new {@link EngineClient.Builder}.
     *
     * @return {@code EngineClient.Builder}
     */
    public static EngineClient.Builder newBuilder() {
        return new EngineClient.Builder();
    }

    /**
     * Package-private; TokenRequest and CancelTokenRequest read these values while building each
     * request.
     */
    String getClientId() {
        return clientId;
    }

    String getClientSecret() {
        return clientSecret;
    }

    String getDomain() {
        return domain;
    }

    /**
     * Create a {@link TokenRequest} to obtain a {@link TokenResult}.
     *
     * @param param {@link TokenParam} to perform the token request.
     * @return The {@link TokenRequest} to obtain a {@link TokenResult}
     * @throws IllegalArgumentException           if the {@code param} {@link TokenParam} contains invalid data.
     */
    public BaseRequest<TokenResult> requestToken(final TokenParam param,
                                                 final Response.Listener<TokenResult> listener, final Response.ErrorListener errorListener) {
        // Grant-type checks run in the TokenRequest constructor, so an invalid param throws here,
        // before any request object is returned.
        return new TokenRequest(this, param, listener, errorListener);
    }

    /**
     * Create a {@link CancelTokenRequest} to cancel an access token.
     *
     * @param accessToken   The {@link TokenResult}'s access token to cancel.
     * @return The {@link CancelTokenRequest} to cancel an access token.
     */
    public BaseRequest<Void> cancelToken(final String accessToken,
                                         final Response.Listener<Void> listener, final Response.ErrorListener errorListener) {
        // The access token is not checked here; a null value is passed on as it is.
        return new CancelTokenRequest(this, accessToken, listener, errorListener);
    }

    /**
     * {@link EngineClient} builder.
     */
    public static class Builder {

        /**
         * Domain has a default, but the client id and secret start null and must be set before
         * build().
         */
        private String domain = "https://engine.example";

        private String clientId = null;

        private String clientSecret = null;

        private Builder() {
            // do nothing
        }

        /**
         * Set the Client-Id to use.
         */
        public EngineClient.Builder setClientId(final String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * Set the Client-Secret to use.
         */
        public EngineClient.Builder setClientSecret(final String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        /**
         * Set the server to use.
         */
        public EngineClient.Builder setDomain(final String domain) {
            this.domain = domain;
            return this;
        }

        /**
         * Create a new {@link EngineClient} using this builder.
         *
         * @return The constructed {@code EngineClient}
         * @throws IllegalArgumentException if domain, Client-Id or Client-Secret is not set
         */
        public EngineClient build() {
            // Only null is rejected; empty strings pass. Calling setDomain(null) makes this fail
            // even though a default exists.
            if (domain == null) {
                throw new IllegalArgumentException("Domain not set");
            }
            if (clientId == null) {
                throw new IllegalArgumentException("Client-Id not set");
            }
            if (clientSecret == null) {
                throw new IllegalArgumentException("Client-Secret not set");
            }
            return new EngineClient(this);
        }

    }

}
