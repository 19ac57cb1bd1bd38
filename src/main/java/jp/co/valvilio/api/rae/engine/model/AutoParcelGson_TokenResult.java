/*
 * Concrete immutable TokenResult holding an access token, refresh token, token type, expiry in
 * seconds, scope set and a first-time flag, all six of them required. The Builder marks each
 * property as set, and build() refuses to construct until all six are marked.
 * TokenResult.builder() already sets tokenType to BEARER and firstTime to false, so callers of
 * that factory supply the other four. The private constructor rejects null strings and a null
 * scope set, and CREATOR rebuilds instances from a Parcel through it, in the order writeToParcel
 * uses.
 */
package jp.co.valvilio.api.rae.engine.model;

final class AutoParcelGson_TokenResult extends TokenResult {

    public static final android.os.Parcelable.Creator<AutoParcelGson_TokenResult> CREATOR
            = new android.os.Parcelable.Creator<AutoParcelGson_TokenResult>() {
        @Override
        public AutoParcelGson_TokenResult createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_TokenResult(in);
        }

        @Override
        public AutoParcelGson_TokenResult[] newArray(int size) {
            return new AutoParcelGson_TokenResult[size];
        }
    };

    private static final ClassLoader classLoader = AutoParcelGson_TokenResult.class.getClassLoader();

    private final String accessToken;
    private final String refreshToken;
    private final String tokenType;
    /**
     * Primitive, so there is no null check; zero or negative values are accepted as given.
     */
    private final int expiresIn;
    private final java.util.Set<String> scopes;
    private final boolean firstTime;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TokenResult) {
            TokenResult that = (TokenResult) o;
            // Every reference field is non-null by construction, so no null guards are needed; the
            // int and boolean are compared with ==.
            return (this.accessToken.equals(that.getAccessToken()))
                    && (this.refreshToken.equals(that.getRefreshToken()))
                    && (this.tokenType.equals(that.getTokenType()))
                    && (this.expiresIn == that.getExpiresIn())
                    && (this.scopes.equals(that.getScopes()))
                    && (this.firstTime == that.getFirstTime());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= accessToken.hashCode();
        h *= 1000003;
        h ^= refreshToken.hashCode();
        h *= 1000003;
        h ^= tokenType.hashCode();
        h *= 1000003;
        // The int is XORed in directly, and the boolean below contributes 1231 or 1237, the same
        // values Boolean.hashCode uses.
        h ^= expiresIn;
        h *= 1000003;
        h ^= scopes.hashCode();
        h *= 1000003;
        h ^= firstTime ? 1231 : 1237;
        return h;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(accessToken);
        dest.writeValue(refreshToken);
        dest.writeValue(tokenType);
        // expiresIn and firstTime are boxed to Integer and Boolean here; the Parcel constructor
        // casts them back and unboxes them, so their slots must stay in these positions.
        dest.writeValue(expiresIn);
        dest.writeValue(scopes);
        dest.writeValue(firstTime);
    }

    private AutoParcelGson_TokenResult(
            String accessToken,
            String refreshToken,
            String tokenType,
            int expiresIn,
            java.util.Set<String> scopes,
            boolean firstTime) {
        if (accessToken == null) {
            throw new NullPointerException("Null accessToken");
        }
        this.accessToken = accessToken;
        if (refreshToken == null) {
            throw new NullPointerException("Null refreshToken");
        }
        this.refreshToken = refreshToken;
        if (tokenType == null) {
            throw new NullPointerException("Null tokenType");
        }
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        if (scopes == null) {
            throw new NullPointerException("Null scopes");
        }
        this.scopes = scopes;
        this.firstTime = firstTime;
    }

    /**
     * The Integer and Boolean values are unboxed when passed to the int and boolean parameters, so
     * a null in either slot throws NullPointerException before the constructor's own checks run.
     */
    private AutoParcelGson_TokenResult(android.os.Parcel in) {
        this(
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (java.util.Set<String>) in.readValue(classLoader),
                (Boolean) in.readValue(classLoader)
        );
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public int getExpiresIn() {
        return expiresIn;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public java.util.Set<String> getScopes() {
        return scopes;
    }

    @Override
    public String getTokenType() {
        return tokenType;
    }

    @Deprecated
    @Override
    public boolean getFirstTime() {
        return firstTime;
    }

    @Override
    public String toString() {
        return "TokenResult{"
            + "accessToken=" + accessToken + ", "
            + "refreshToken=" + refreshToken + ", "
            + "tokenType=" + tokenType + ", "
            + "expiresIn=" + expiresIn + ", "
            + "scopes=" + scopes + ", "
            + "firstTime=" + firstTime
            + "}";
    }

    /**
     * build() clears nothing, so repeated calls produce separate instances that are equal to one
     * another.
     */
    static final class Builder extends TokenResult.TokenResultBuilder {
        private String accessToken;
        private String refreshToken;
        private String tokenType;
        private int expiresIn;
        private java.util.Set<String> scopes;
        private boolean firstTime;
        /**
         * Bits 0 to 5 follow the propertyNames order: accessToken, refreshToken, tokenType,
         * expiresIn, scopes, firstTime. The primitives expiresIn and firstTime can only be seen as
         * set through their bits, because their defaults of 0 and false are valid values.
         */
        private final java.util.BitSet presentFlags = new java.util.BitSet();

        @Override
        public TokenResult.TokenResultBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            presentFlags.set(0);
            return this;
        }

        @Override
        public TokenResult build() {
            // Example: from TokenResult.builder(), bits 2 and 5 are preset; if only accessToken
            // and scopes are then set, bits 1 and 3 stay clear and the exception reads Missing
            // required properties: refreshToken expiresIn.
            if (presentFlags.cardinality() < 6) {
                String[] propertyNames = {"accessToken", "refreshToken", "tokenType", "expiresIn", "scopes", "firstTime",};
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    if (!presentFlags.get(i)) {
                        builder.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_TokenResult(
                    accessToken,
                    refreshToken,
                    tokenType,
                    expiresIn,
                    scopes,
                    firstTime);
        }

        @Override
        public TokenResult.TokenResultBuilder setExpiresIn(int expiresIn) {
            this.expiresIn = expiresIn;
            presentFlags.set(3);
            return this;
        }

        @Override
        public TokenResult.TokenResultBuilder setFirstTime(boolean firstTime) {
            this.firstTime = firstTime;
            presentFlags.set(5);
            return this;
        }

        @Override
        public TokenResult.TokenResultBuilder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            presentFlags.set(1);
            return this;
        }

        @Override
        public TokenResult.TokenResultBuilder setScopes(java.util.Set<String> scopes) {
            this.scopes = scopes;
            presentFlags.set(4);
            return this;
        }

        @Override
        public TokenResult.TokenResultBuilder setTokenType(String tokenType) {
            this.tokenType = tokenType;
            presentFlags.set(2);
            return this;
        }
    }

}
