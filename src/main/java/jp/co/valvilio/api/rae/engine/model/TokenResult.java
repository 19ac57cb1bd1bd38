package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

import java.util.Set;

/**
 * Represents result of authenticating the user ID against
 * the authentication server. This object is used by the API.
 */
@auto.parcelgson.AutoParcelGson
public abstract class TokenResult implements Parcelable {

    /**
     * Used to access protected APIs.
     *
     * @return Access token.
     */
    public abstract String getAccessToken();

    /**
     * Used to refresh access token after the expirationDate.
     *
     * @return Refresh token.
     */
    public abstract String getRefreshToken();

    /**
     * Type of the token, default should be "BEARER"
     *
     * @return Token type.
     */
    public abstract String getTokenType();

    /**
     * Expiration date of the {@link TokenResult#getAccessToken()} in seconds.
     *
     * @return Expiration date of the accessToken in seconds.
     */
    public abstract int getExpiresIn();

    /**
     * Scopes which can be accessed by the `accessToken`
     *
     * @return Scopes which can be accessed by the `accessToken`
     */
    public abstract Set<String> getScopes();

    /**
     * Indicates whether use has used the service for the first time.
     *
     * @return true if user is using the service for the first time.
     * false for all other time.
     */
    @Deprecated
    public abstract boolean getFirstTime();

    /**
     * Builder for {@link TokenResult}
     */
    public abstract static class TokenResultBuilder {
        public abstract TokenResultBuilder setAccessToken(String accessToken);
        public abstract TokenResultBuilder setRefreshToken(String refreshToken);
        public abstract TokenResultBuilder setTokenType(String tokenType);
        public abstract TokenResultBuilder setExpiresIn(int expiresIn);
        public abstract TokenResultBuilder setScopes(Set<String> scopes);
        @Deprecated
        public abstract TokenResultBuilder setFirstTime(boolean firstTime);
        public abstract TokenResult build();
    }

    /**
     * Presets tokenType to "BEARER" and firstTime to false, so callers must set only accessToken,
     * refreshToken, expiresIn and scopes before build succeeds.
     */
    public static TokenResultBuilder builder() {
        return new AutoParcelGson_TokenResult.Builder()
                .setTokenType("BEARER")
                .setFirstTime(false);
    }

}
