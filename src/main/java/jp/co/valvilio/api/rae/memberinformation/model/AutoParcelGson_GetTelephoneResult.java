/*
 * Immutable set of three phone numbers that Gson reads from the JSON keys "tel", "keitai" and
 * "fax" and that Android can pass between components as a Parcelable. All three are required and
 * checked in the constructor. Parceling writes and reads them in one fixed order, and equals and
 * hashCode cover all three.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetTelephoneResult extends GetTelephoneResult {

    /**
     * Android finds this field by name. createFromParcel rebuilds through the Parcel constructor,
     * and newArray only sizes a typed array.
     */
    public static final Parcelable.Creator<AutoParcelGson_GetTelephoneResult> CREATOR
            = new Parcelable.Creator<AutoParcelGson_GetTelephoneResult>() {
        @Override
        public AutoParcelGson_GetTelephoneResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetTelephoneResult(in);
        }

        @Override
        public AutoParcelGson_GetTelephoneResult[] newArray(int size) {
            return new AutoParcelGson_GetTelephoneResult[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_GetTelephoneResult.class.getClassLoader();

    @SerializedName("tel")
    private final String telephoneNumber;
    @SerializedName("keitai")
    private final String mobileNumber;
    @SerializedName("fax")
    private final String faxNumber;

    /**
     * Throws NullPointerException naming the first null argument, checking in parameter order.
     */
    private AutoParcelGson_GetTelephoneResult(
            String telephoneNumber,
            String mobileNumber,
            String faxNumber) {
        if (telephoneNumber == null) {
            throw new NullPointerException("Null telephoneNumber");
        }
        this.telephoneNumber = telephoneNumber;
        if (mobileNumber == null) {
            throw new NullPointerException("Null mobileNumber");
        }
        this.mobileNumber = mobileNumber;
        if (faxNumber == null) {
            throw new NullPointerException("Null faxNumber");
        }
        this.faxNumber = faxNumber;
    }

    @Override
    public String getWorkNumber() {
        return telephoneNumber;
    }

    @Override
    public String getHomeNumber() {
        return faxNumber;
    }

    @Override
    public String getMobileNumber() {
        return mobileNumber;
    }

    @Override
    public String toString() {
        return "GetTelephoneResult{"
                + "telephoneNumber=" + telephoneNumber
                + ", "
                + "mobileNumber=" + mobileNumber
                + ", "
                + "faxNumber=" + faxNumber
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any GetTelephoneResult can compare equal, because the other side is read only through
        // its three getters and compared pairwise with the stored fields.
        if (o instanceof GetTelephoneResult) {
            GetTelephoneResult that = (GetTelephoneResult) o;
            return (this.telephoneNumber.equals(that.getWorkNumber()))
                    && (this.mobileNumber.equals(that.getMobileNumber()))
                    && (this.faxNumber.equals(that.getHomeNumber()));
        }
        return false;
    }

    /**
     * Starts at 1, and for each of the three fields multiplies by 1000003 then XORs in that
     * field's hash. The first step yields 1000003 ^ telephoneNumber.hashCode(), and int overflow
     * wraps.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.telephoneNumber.hashCode();
        h *= 1000003;
        h ^= this.mobileNumber.hashCode();
        h *= 1000003;
        h ^= this.faxNumber.hashCode();
        return h;
    }

    /**
     * This write order is the parcel format and must stay identical to the read order in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.telephoneNumber);
        dest.writeValue(this.mobileNumber);
        dest.writeValue(this.faxNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends GetTelephoneResult.Builder {
        private final BitSet mbit = new BitSet();

    }

    /**
     * Reads back the three strings in write order. Routing them through the main constructor
     * re-applies its null checks.
     */
    private AutoParcelGson_GetTelephoneResult(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL)
        );
    }

}
