/*
 * Holds a member's two mail addresses as an immutable value that Gson fills from the emailAddress
 * and mobileEmail keys and that Android can pass as a Parcelable. Both strings are required: the
 * constructor rejects null, and writeToParcel and the Parcel constructor move the strings in one
 * order, emailAddress first and then mobileEmail.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetMailResult extends GetMailResult {
    private static final ClassLoader $CLASS_LOADER = AutoParcelGson_GetMailResult.class.getClassLoader();
    public static final Parcelable.Creator<AutoParcelGson_GetMailResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetMailResult>() {
        @Override
        public AutoParcelGson_GetMailResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetMailResult(in);
        }

        @Override
        public AutoParcelGson_GetMailResult[] newArray(int size) {
            return new AutoParcelGson_GetMailResult[size];
        }
    };
    @SerializedName("emailAddress")
    private final String emailAddress;
    @SerializedName("mobileEmail")
    private final String mobileEmail;

    static final class Builder extends GetMailResult.Builder {
        private final BitSet propertiesSet = new BitSet();

        Builder() {
        }
    }

    @Override
    public final boolean equals(Object $that) {
        boolean z = true;
        if ($that == this) {
            return true;
        }
        if (!($that instanceof GetMailResult)) {
            return false;
        }
        GetMailResult x = (GetMailResult) $that;
        // Reads the other side through getPcMailAddress and getMobileMailAddress, which here
        // return emailAddress and mobileEmail, so two instances match when both strings are equal.
        if (this.emailAddress.equals(x.getPcMailAddress()) && this.mobileEmail.equals(x.getMobileMailAddress())) {
            return z;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the two string hashes with the 1000003 multiplier in the same order as equals; int
        // overflow wraps around, which does no harm in a hash.
        return ((this.emailAddress.hashCode() ^ 1000003) * 1000003) ^ this.mobileEmail.hashCode();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.emailAddress);
        out.writeValue(this.mobileEmail);
    }

    /**
     * Checks emailAddress before mobileEmail, so when both are null the message names
     * emailAddress.
     */
    private AutoParcelGson_GetMailResult(String emailAddress2, String mobileEmail2) {
        if (emailAddress2 == null) {
            throw new NullPointerException("Null emailAddress");
        }
        this.emailAddress = emailAddress2;
        if (mobileEmail2 == null) {
            throw new NullPointerException("Null mobileEmail");
        }
        this.mobileEmail = mobileEmail2;
    }

    private AutoParcelGson_GetMailResult(Parcel in) {
        // Each string read goes into the checking constructor, so a parcel with a null address
        // fails to unparcel with a NullPointerException.
        this((String) in.readValue($CLASS_LOADER), (String) in.readValue($CLASS_LOADER));
    }

    @Override
    public String getPcMailAddress() {
        return this.emailAddress;
    }

    @Override
    public String getMobileMailAddress() {
        return this.mobileEmail;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "GetMailResult{emailAddress=" + this.emailAddress + ", mobileEmail=" + this.mobileEmail + "}";
    }
}
