/*
 * Concrete immutable TokenParam carrying the values for a token request: a required scope set and
 * grant type, plus nine optional fields that may be null. The Builder collects values, and build()
 * checks only that scopes and grantType were set before calling the private constructor, which
 * also rejects either one if it is null. CREATOR rebuilds an instance from a Parcel through the
 * same constructor. equals and hashCode treat a null optional field as matching only null, and
 * writeToParcel and the Parcel constructor share one fixed order of the eleven fields.
 */
package jp.co.valvilio.api.rae.engine.model;

final class AutoParcelGson_TokenParam extends TokenParam {

    public static final android.os.Parcelable.Creator<AutoParcelGson_TokenParam> CREATOR
            = new android.os.Parcelable.Creator<AutoParcelGson_TokenParam>() {
        @Override
        public AutoParcelGson_TokenParam createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_TokenParam(in);
        }

        @Override
        public AutoParcelGson_TokenParam[] newArray(int size) {
            return new AutoParcelGson_TokenParam[size];
        }
    };

    /**
     * Used by every readValue call in the Parcel constructor, for example to rebuild the nested
     * SolvedChallenge with this class's loader.
     */
    private static final ClassLoader classLoader = AutoParcelGson_TokenParam.class.getClassLoader();

    /**
     * scopes and grantType are never null once constructed; the other nine fields are optional and
     * may be null.
     */
    private final java.util.Set<String> scopes;
    private final GrantType grantType;
    private final String username;
    private final String password;
    private final String refreshToken;
    private final String authorizationCode;
    private final String privacyPolicyVersion;
    private final SolvedChallenge solvedChallenge;
    private final String mallId;
    private final String serviceId;
    private final String loginRoute;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any TokenParam and reads it through its getters. scopes and grantType are
        // compared directly because they are non-null here, while each optional field follows the
        // pattern that null equals only null and anything else uses equals().
        if (o instanceof TokenParam) {
            TokenParam that = (TokenParam) o;
            return (this.scopes.equals(that.getScopes()))
                    && (this.grantType.equals(that.getGrantType()))
                    && ((this.username == null) ? (that.getUsername() == null) : this.username.equals(that.getUsername()))
                    && ((this.password == null) ? (that.getPassword() == null) : this.password.equals(that.getPassword()))
                    && ((this.refreshToken == null) ? (that.getRefreshToken() == null) : this.refreshToken.equals(that.getRefreshToken()))
                    && ((this.authorizationCode == null) ? (that.getAuthorizationCode() == null) : this.authorizationCode.equals(that.getAuthorizationCode()))
                    && ((this.privacyPolicyVersion == null) ? (that.getPrivacyPolicyVersion() == null) : this.privacyPolicyVersion.equals(that.getPrivacyPolicyVersion()))
                    && ((this.solvedChallenge == null) ? (that.getSolvedChallenge() == null) : this.solvedChallenge.equals(that.getSolvedChallenge()))
                    && ((this.mallId == null) ? (that.getMallId() == null) : this.mallId.equals(that.getMallId()))
                    && ((this.serviceId == null) ? (that.getServiceId() == null) : this.serviceId.equals(that.getServiceId()))
                    && ((this.loginRoute == null) ? (that.getLoginRoute() == null) : this.loginRoute.equals(that.getLoginRoute()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR chain over all eleven fields in declaration
        // order. A null optional field contributes 0, so an instance with only scopes and
        // grantType set still hashes deterministically and consistently with equals.
        int h = 1;
        h *= 1000003;
        h ^= scopes.hashCode();
        h *= 1000003;
        h ^= grantType.hashCode();
        h *= 1000003;
        h ^= (username == null) ? 0 : this.username.hashCode();
        h *= 1000003;
        h ^= (password == null) ? 0 : this.password.hashCode();
        h *= 1000003;
        h ^= (refreshToken == null) ? 0 : this.refreshToken.hashCode();
        h *= 1000003;
        h ^= (authorizationCode == null) ? 0 : this.authorizationCode.hashCode();
        h *= 1000003;
        h ^= (privacyPolicyVersion == null) ? 0 : this.privacyPolicyVersion.hashCode();
        h *= 1000003;
        h ^= (solvedChallenge == null) ? 0 : this.solvedChallenge.hashCode();
        h *= 1000003;
        h ^= (mallId == null) ? 0 : this.mallId.hashCode();
        h *= 1000003;
        h ^= (serviceId == null) ? 0 : this.serviceId.hashCode();
        h *= 1000003;
        h ^= (loginRoute == null) ? 0 : this.loginRoute.hashCode();
        return h;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Writes all eleven values, nulls included, in declaration order; writeValue records a
        // type tag for each value, so nulls are read back as null. Adding or reordering a field
        // means changing the Parcel constructor in step.
        dest.writeValue(scopes);
        dest.writeValue(grantType);
        dest.writeValue(username);
        dest.writeValue(password);
        dest.writeValue(refreshToken);
        dest.writeValue(authorizationCode);
        dest.writeValue(privacyPolicyVersion);
        dest.writeValue(solvedChallenge);
        dest.writeValue(mallId);
        dest.writeValue(serviceId);
        dest.writeValue(loginRoute);
    }

    /**
     * Only scopes and grantType are validated, scopes first. A builder given null for either one
     * passes the flag check in build() and fails here instead with a NullPointerException.
     */
    private AutoParcelGson_TokenParam(
            java.util.Set<String> scopes,
            GrantType grantType,
            String username,
            String password,
            String refreshToken,
            String authorizationCode,
            String privacyPolicyVersion,
            SolvedChallenge solvedChallenge,
            String mallId,
            String serviceId,
            String loginRoute) {
        if (scopes == null) {
            throw new NullPointerException("Null scopes");
        }
        this.scopes = scopes;
        if (grantType == null) {
            throw new NullPointerException("Null grantType");
        }
        this.grantType = grantType;
        this.username = username;
        this.password = password;
        this.refreshToken = refreshToken;
        this.authorizationCode = authorizationCode;
        this.privacyPolicyVersion = privacyPolicyVersion;
        this.solvedChallenge = solvedChallenge;
        this.mallId = mallId;
        this.serviceId = serviceId;
        this.loginRoute = loginRoute;
    }

    /**
     * Reads the eleven values back in the order writeToParcel wrote them. A change in either order
     * silently swaps String fields or makes the typed casts throw ClassCastException.
     */
    private AutoParcelGson_TokenParam(android.os.Parcel in) {
        this(
                (java.util.Set<String>) in.readValue(classLoader),
                (GrantType) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (SolvedChallenge) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader)
        );
    }

    @Override
    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Override
    public GrantType getGrantType() {
        return grantType;
    }

    @Override
    public String getLoginRoute() {
        return loginRoute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Deprecated
    @Override
    public String getMallId() {
        return mallId;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getPrivacyPolicyVersion() {
        return privacyPolicyVersion;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public java.util.Set<String> getScopes() {
        return scopes;
    }

    @Override
    public String getServiceId() {
        return serviceId;
    }

    @Override
    public SolvedChallenge getSolvedChallenge() {
        return solvedChallenge;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "TokenParam{"
            + "scopes=" + scopes + ", "
            + "grantType=" + grantType + ", "
            + "username=" + username + ", "
            + "password=" + password + ", "
            + "refreshToken=" + refreshToken + ", "
            + "authorizationCode=" + authorizationCode + ", "
            + "privacyPolicyVersion=" + privacyPolicyVersion + ", "
            + "solvedChallenge=" + solvedChallenge + ", "
            + "mallId=" + mallId + ", "
            + "serviceId=" + serviceId + ", "
            + "loginRoute=" + loginRoute
            + "}";
    }

    /**
     * build() does not reset the collected fields, so calling it again, or after further setters,
     * creates another instance from the current values.
     */
    static final class Builder extends TokenParam.TokenParamBuilder {
        private java.util.Set<String> scopes;
        private GrantType grantType;
        private String username;
        private String password;
        private String refreshToken;
        private String authorizationCode;
        private String privacyPolicyVersion;
        private SolvedChallenge solvedChallenge;
        private String mallId;
        private String serviceId;
        private String loginRoute;
        /**
         * Only bit 0 (scopes) and bit 1 (grantType) are tracked; the optional setters set no bit,
         * so build() never requires them.
         */
        private final java.util.BitSet presentFlags = new java.util.BitSet();

        @Override
        public TokenParam build() {
            // Example: with only setGrantType called, cardinality is 1 and bit 0 is clear, so the
            // message is Missing required properties: scopes; with neither setter called it lists
            // scopes grantType.
            if (presentFlags.cardinality() < 2) {
                String[] propertyNames = {"scopes", "grantType",};
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    if (!presentFlags.get(i)) {
                        builder.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_TokenParam(
                    scopes,
                    grantType,
                    username,
                    password,
                    refreshToken,
                    authorizationCode,
                    privacyPolicyVersion,
                    solvedChallenge,
                    mallId,
                    serviceId,
                    loginRoute);
        }

        @Override
        public TokenParam.TokenParamBuilder setGrantType(GrantType grantType) {
            this.grantType = grantType;
            presentFlags.set(1);
            return this;
        }

        @Override
        public TokenParam.TokenParamBuilder setScopes(java.util.Set<String> scopes) {
            this.scopes = scopes;
            presentFlags.set(0);
            return this;
        }

        /**
         * This setter and the other optional setters below only store the value, null allowed, and
         * touch no flag bit.
         */
        @Override
        public TokenParam.TokenParamBuilder setLoginRoute(String loginRoute) {
            this.loginRoute = loginRoute;
            return this;
        }

        @Override
        public TokenParam.TokenParamBuilder setMallId(String mallId) {
            this.mallId = mallId;
            return this;
        }

        @Override
        public TokenParam.TokenParamBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        @Override
        public TokenParam.TokenParamBuilder setPrivacyPolicyVersion(String privacyPolicyVersion) {
            this.privacyPolicyVersion = privacyPolicyVersion;
            return this;
        }

        @Override
        public TokenParam.TokenParamBuilder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        @Override
        public TokenParam.TokenParamBuilder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        @Override
        public TokenParam.TokenParamBuilder setSolvedChallenge(SolvedChallenge solvedChallenge) {
            this.solvedChallenge = solvedChallenge;
            return this;
        }

        @Override
        public TokenParam.TokenParamBuilder setUsername(String username) {
            this.username = username;
            return this;
        }
    }

}
