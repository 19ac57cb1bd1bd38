/*
 * Holds a single required string for UserAuth, mapped from the JSON key username by Gson and
 * carried through a Parcel as one value. The Parcel constructor goes through the checking
 * constructor, so a null passed directly or read from a parcel both throw NullPointerException.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

@SuppressWarnings("unchecked")
final class AutoParcelGson_UserAuth extends UserAuth {

    public static final Parcelable.Creator<AutoParcelGson_UserAuth> CREATOR = new Creator<AutoParcelGson_UserAuth>() {

        @Override
        public AutoParcelGson_UserAuth createFromParcel(Parcel in) {
            return new AutoParcelGson_UserAuth(in);
        }

        @Override
        public AutoParcelGson_UserAuth[] newArray(int size) {
            return new AutoParcelGson_UserAuth[size];
        }
    };

    private final static ClassLoader classLoader = AutoParcelGson_UserAuth.class.getClassLoader();
    @SerializedName("username")
    private final String username;

    /**
     * Because of this non-null rule, equals and hashCode can call methods on username without null
     * checks.
     */
    private AutoParcelGson_UserAuth(String username) {
        if (username == null) {
            throw new NullPointerException("Null username");
        }
        this.username = username;
    }

    private AutoParcelGson_UserAuth(Parcel in) {
        this((String) in.readValue(classLoader));
    }

    /**
     * Returns the username field as the auth token, and equals compares the other object's
     * getAuthToken against it.
     */
    @Override
    public String getAuthToken() {
        return username;
    }

    @Override
    public String toString() {
        return ("UserAuth{" +
                "username=" + username +
                "}");
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof UserAuth) {
            UserAuth that = (UserAuth) o;
            return (this.username.equals(that.getAuthToken()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With only one field, h is 1000003 XOR that field's hash; for "a" (hash 97) the result is
        // 999970.
        int h = 1000003;
        h ^= username.hashCode();
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.username);
    }

    static final class Builder extends UserAuth.Builder {
        private final BitSet propertiesSet = new BitSet();
    }

}
