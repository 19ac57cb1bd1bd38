/*
 * Holds an immutable address lookup result made of zip, prefecture, city, street and fullAddress,
 * which Gson fills from the matching JSON keys and which can be passed through a Parcel. All five
 * strings are required, and the constructor throws NullPointerException on the first one that is
 * null. The Parcel constructor reads the values back in the order writeToParcel writes them.
 * equals and hashCode use all five fields.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetAddressResult extends GetAddressResult {
    @SerializedName("zip")
    private final java.lang.String zip;
    @SerializedName("prefecture")
    private final java.lang.String prefecture;
    @SerializedName("city")
    private final java.lang.String city;
    @SerializedName("street")
    private final java.lang.String street;
    @SerializedName("fullAddress")
    private final java.lang.String fullAddress;
    private static final ClassLoader classLoader = AutoParcelGson_GetAddressResult.class.getClassLoader();

    /**
     * Checks the fields in declaration order, so with both zip and city null the message is "Null
     * zip".
     */
    private AutoParcelGson_GetAddressResult(
            java.lang.String zip,
            java.lang.String prefecture,
            java.lang.String city,
            java.lang.String street,
            java.lang.String fullAddress) {
        if (zip == null) {
            throw new java.lang.NullPointerException("Null zip");
        }
        this.zip = zip;
        if (prefecture == null) {
            throw new java.lang.NullPointerException("Null prefecture");
        }
        this.prefecture = prefecture;
        if (city == null) {
            throw new java.lang.NullPointerException("Null city");
        }
        this.city = city;
        if (street == null) {
            throw new java.lang.NullPointerException("Null street");
        }
        this.street = street;
        if (fullAddress == null) {
            throw new java.lang.NullPointerException("Null fullAddress");
        }
        this.fullAddress = fullAddress;
    }

    /**
     * The five readValue calls must match the five writeValue calls one for one; because every
     * value is a String, a swap would not fail, it would just move text between fields.
     */
    private AutoParcelGson_GetAddressResult(android.os.Parcel in) {
        this(
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader));
    }

    @Override
    public String getZip() {
        return zip;
    }

    @Override
    public String getPrefecture() {
        return prefecture;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public String getFullAddress() {
        return fullAddress;
    }

    /**
     * Sets the layout that the Parcel constructor reads, so adding a field means adding it at the
     * same position in both places.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(this.zip);
        dest.writeValue(this.prefecture);
        dest.writeValue(this.city);
        dest.writeValue(this.street);
        dest.writeValue(this.fullAddress);
    }

    /**
     * Zero, because the flattened form contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends GetAddressResult.Builder {
        private final BitSet setFields = new BitSet();
    }

    @Override
    public java.lang.String toString() {
        return "GetAddressResult{"
                + "zip=" + zip
                + ", prefecture=" + prefecture
                + ", city=" + city
                + ", street=" + street
                + ", fullAddress=" + fullAddress
                + "}";
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (o == this) {
            return true;
        }
        // Any GetAddressResult can compare equal, not only this class. The fields are compared
        // with equals directly, because none of them can be null.
        if (o instanceof GetAddressResult) {
            GetAddressResult that = (GetAddressResult) o;
            return (this.zip.equals(that.getZip()))
                    && (this.prefecture.equals(that.getPrefecture()))
                    && (this.city.equals(that.getCity()))
                    && (this.street.equals(that.getStreet()))
                    && (this.fullAddress.equals(that.getFullAddress()));
        }
        return false;
    }

    /**
     * Uses the same multiply-by-1000003 then XOR steps over the five fields in equals order, so
     * equal results hash alike.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.zip.hashCode();
        h *= 1000003;
        h ^= this.prefecture.hashCode();
        h *= 1000003;
        h ^= this.city.hashCode();
        h *= 1000003;
        h ^= this.street.hashCode();
        h *= 1000003;
        h ^= this.fullAddress.hashCode();
        return h;
    }

    /**
     * Android looks this field up by name; createFromParcel calls the Parcel constructor and
     * newArray gives an empty typed array.
     */
    public static final android.os.Parcelable.Creator<AutoParcelGson_GetAddressResult> CREATOR
            = new android.os.Parcelable.Creator<AutoParcelGson_GetAddressResult>() {
        @Override
        public AutoParcelGson_GetAddressResult createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_GetAddressResult(in);
        }

        @Override
        public AutoParcelGson_GetAddressResult[] newArray(int size) {
            return new AutoParcelGson_GetAddressResult[size];
        }
    };
}
