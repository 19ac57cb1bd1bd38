package app.member;

import com.android.volley.Response;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.globalmemberinformation.model.GetNameResult;

/**
 * Client that handles authentication and acts as request factory.
 */
@Deprecated
public class GlobalMemberClient {
    /**
     * domain and mallId are fixed once built. Only the access token can change.
     */
    private final String domain;
    private final String mallId;
    private String accessToken;

    /**
     * Copies the builder's values, so later builder calls do not affect this client.
     */
    private GlobalMemberClient(Builder builder) {
        this.domain = builder.domain;
        this.mallId = builder.mallId;
        this.accessToken = builder.accessToken;
    }

    /**
     * Build a new {@code GlobalMemberClient}.
     *
     * @return A new {@code Builder}.
     */
    public static Builder create() {
        return new Builder();
    }

    /**
     * Read by each request when it is constructed.
     */
    String getAccessToken() {
        return accessToken;
    }

    String getDomain() {
        return domain;
    }

    String getMallId() {
        return mallId;
    }

    /**
     * Create a new {@code GetNameRequest} instance.
     *
     * @param listener Response listener to be invoked.
     * @param errorListener An implementation of {@link Response.ErrorListener} that will be invoked
     *                      if the request fails.
     * @return A new {@code GetNameRequest}.
     */
    public BaseRequest<GetNameResult> createGetNameRequest(Response.Listener<GetNameResult> listener,
            Response.ErrorListener errorListener) {
        // Each call creates a new request that captures the current access token.
        return new GetNameRequest(this, listener, errorListener);
    }

    /**
     * Create a new {@code CreateRegsystemRequest} instance.
     *
     * @param listener Response listener to be invoked.
     * @param errorListener An implementation of {@link Response.ErrorListener} that will be invoked
     *                      if the request fails.
     * @return A new {@code CreateRegsystemRequest}.
     */
    public BaseRequest<Void> createRegsystemRequest(Response.Listener<Void> listener,
            Response.ErrorListener errorListener) {
        return new CreateRegsystemRequest(this, listener, errorListener);
    }

    /**
     * Update the OAuth access token.
     * Any new requests created after this method has been called will hold the provided value.
     *
     * @param accessToken The new OAuth access token.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Builder class for {@link GlobalMemberClient}.
     */
    @Deprecated
    public static class Builder {
        /**
         * domain has a default, so build fails on it only after setDomain(null).
         */
        private String domain = "https://api.example";
        private String mallId = null;
        /**
         * The builder never changes this value. Every client starts with a null token until
         * setAccessToken is called, and requests created before that carry no OAuth2 value.
         */
        private String accessToken = null;

        private Builder() {
        }

        /**
         * Domain is checked first. A missing mall ID is always an error because it has no default.
         */
        public GlobalMemberClient build() {
            if (domain == null) {
                throw new IllegalArgumentException("Domain not set");
            } else if (mallId == null) {
                throw new IllegalArgumentException("Mall-Id not set");
            }
            return new GlobalMemberClient(this);
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setMallId(String mallId) {
            this.mallId = mallId;
            return this;
        }
    }
}
