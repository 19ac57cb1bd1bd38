/*
 * Wraps the list of contact entries returned for an address list request. Gson reads it from the
 * contacts key, it can be sent through a Parcel, and the list itself must be non-null, though it
 * may be empty. Equality and hashing come down to the list's own equals and hashCode.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.List;

final class AutoParcelGson_GetAddressListResult extends GetAddressListResult {
    @SerializedName("contacts")
    private final java.util.List<GetAddressListEntry> contacts;
    private static final ClassLoader classLoader = AutoParcelGson_GetAddressListResult.class.getClassLoader();

    private AutoParcelGson_GetAddressListResult(
            java.util.List<GetAddressListEntry> contacts) {
        if (contacts == null) {
            throw new java.lang.NullPointerException("Null contacts");
        }
        this.contacts = contacts;
    }

    /**
     * readValue rebuilds the List that writeValue stored and reads each element with the class
     * loader. The cast to List<GetAddressListEntry> is unchecked, so a wrong element type only
     * shows up when an element is used.
     */
    private AutoParcelGson_GetAddressListResult(android.os.Parcel in) {
        this(
                (java.util.List<GetAddressListEntry>) in.readValue(classLoader));
    }

    @Override
    public List<GetAddressListEntry> getAddressList() {
        return contacts;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(this.contacts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends GetAddressListResult.Builder {
        private final BitSet setFields = new BitSet();
    }

    @Override
    public java.lang.String toString() {
        return "GetAddressListResult{"
                + "contacts=" + contacts
                + "}";
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GetAddressListResult) {
            GetAddressListResult that = (GetAddressListResult) o;
            return (this.contacts.equals(that.getAddressList()));
        }
        return false;
    }

    /**
     * With an empty list, List.hashCode is 1, so h becomes 1000003 and then 1000003 XOR 1, which
     * is 1000002.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.contacts.hashCode();
        return h;
    }

    public static final android.os.Parcelable.Creator<AutoParcelGson_GetAddressListResult> CREATOR
            = new android.os.Parcelable.Creator<AutoParcelGson_GetAddressListResult>() {
        @Override
        public AutoParcelGson_GetAddressListResult createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_GetAddressListResult(in);
        }

        @Override
        public AutoParcelGson_GetAddressListResult[] newArray(int size) {
            return new AutoParcelGson_GetAddressListResult[size];
        }
    };
}
