package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

import java.util.Set;

/**
 * Represents parameter needed by the API to retrieve token.
 */
@auto.parcelgson.AutoParcelGson
public abstract class TokenParam implements Parcelable {

    /**
     * Scopes of the requesting API.
     */
    public abstract Set<String> getScopes();

    /**
     * Grant type of login
     */
    public abstract GrantType getGrantType();

    /**
     * User ID
     *
     * @return User ID
     */
    public abstract String getUsername();

    /**
     * Password for the user ID
     *
     * @return Password for the user ID
     */
    public abstract String getPassword();

    /**
     * Refresh token to refresh the token.
     *
     * @return Refresh token to refresh the token.
     */
    public abstract String getRefreshToken();

    /**
     * Authorization code.
     *
     * @return Authorization code.
     */
    public abstract String getAuthorizationCode();

    /**
     * Privacy policy version.
     *
     * @return Privacy policy version.
     */
    public abstract String getPrivacyPolicyVersion();

    /**
     * Solved challenge parameter.
     *
     * @return Solved challenge parameter.
     */
    public abstract SolvedChallenge getSolvedChallenge();

    /**
     * Mall ID
     *
     * @return mall ID
     */
    @Deprecated
    public abstract String getMallId();

    /**
     * Service ID
     *
     * @return Service ID
     */
    public abstract String getServiceId();

    /**
     * Login route
     *
     * @return Login route
     */
    public abstract String getLoginRoute();

    public abstract static class TokenParamBuilder {
        public abstract TokenParamBuilder setScopes(Set<String> scopes);
        /**
         * The builder exposes no setter for the authorization code, so a TokenParam built here
         * always has a null authorization code.
         */
        public abstract TokenParamBuilder setGrantType(GrantType grandType);
        public abstract TokenParamBuilder setUsername(String username);
        public abstract TokenParamBuilder setPassword(String password);
        public abstract TokenParamBuilder setRefreshToken(String refreshToken);
        public abstract TokenParamBuilder setPrivacyPolicyVersion(String pageVersion);
        public abstract TokenParamBuilder setSolvedChallenge(SolvedChallenge solvedChallenge);
        @Deprecated
        public abstract TokenParamBuilder setMallId(String mallId);
        public abstract TokenParamBuilder setServiceId(String serviceId);
        public abstract TokenParamBuilder setLoginRoute(String loginRoute);

        public abstract TokenParam build();
    }

    @Deprecated
    public static TokenParamBuilder builder() {
        // The returned builder marks only scopes and grantType as required.
        return new AutoParcelGson_TokenParam.Builder();
    }

}
