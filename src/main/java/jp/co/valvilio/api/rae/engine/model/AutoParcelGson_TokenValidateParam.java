/*
 * Immutable TokenValidateParam with a required access token and an optional scope set that may be
 * null, providing value equality, hashing and Parcel round-tripping through CREATOR.
 */
package jp.co.valvilio.api.rae.engine.model;

final class AutoParcelGson_TokenValidateParam extends TokenValidateParam {

    public static final android.os.Parcelable.Creator<AutoParcelGson_TokenValidateParam> CREATOR
            = new android.os.Parcelable.Creator<AutoParcelGson_TokenValidateParam>() {
        @Override
        public AutoParcelGson_TokenValidateParam createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_TokenValidateParam(in);
        }

        @Override
        public AutoParcelGson_TokenValidateParam[] newArray(int size) {
            return new AutoParcelGson_TokenValidateParam[size];
        }
    };

    /**
     * Loader used by both readValue calls in the Parcel constructor.
     */
    private static final ClassLoader classLoader = AutoParcelGson_TokenValidateParam.class.getClassLoader();

    private final String accessToken;
    private final java.util.Set<String> scopes;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TokenValidateParam) {
            TokenValidateParam that = (TokenValidateParam) o;
            // accessToken is non-null by construction and compared directly; for scopes, null
            // matches only null.
            return (this.accessToken.equals(that.getAccessToken()))
                    && ((this.scopes == null) ? (that.getScopes() == null) : this.scopes.equals(that.getScopes()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example with scopes null: h becomes (1000003 ^ accessToken.hashCode()) * 1000003, and
        // the final XOR with 0 leaves it unchanged.
        int h = 1;
        h *= 1000003;
        h ^= accessToken.hashCode();
        h *= 1000003;
        h ^= (scopes == null) ? 0 : this.scopes.hashCode();
        return h;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The Parcel constructor reads accessToken and then scopes, so this order must match; a
        // null scope set is written and read back as null.
        dest.writeValue(accessToken);
        dest.writeValue(scopes);
    }

    private AutoParcelGson_TokenValidateParam(
            String accessToken,
            java.util.Set<String> scopes) {
        // Only accessToken is required; the scope set is stored by reference as given and may be
        // null.
        if (accessToken == null) {
            throw new NullPointerException("Null accessToken");
        }
        this.accessToken = accessToken;
        this.scopes = scopes;
    }

    private AutoParcelGson_TokenValidateParam(android.os.Parcel in) {
        this(
                (String) in.readValue(classLoader),
                (java.util.Set<String>) in.readValue(classLoader)
        );
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public java.util.Set<String> getScopes() {
        return scopes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TokenValidateParam{"
            + "accessToken=" + accessToken + ", "
            + "scopes=" + scopes
            + "}";
    }

    static final class Builder extends TokenValidateParam.TokenValidateParamBuilder {
        private final java.util.BitSet presentFlags = new java.util.BitSet();

    }

}
