/*
 * Holds immutable stored card details, namely card name, number, expiry and owner, all kept as
 * strings. Gson fills them from the keys cardName, cardNumber, cardExp and cardOwner, and the
 * object can be passed through a Parcel. All four values are required; the constructor throws
 * NullPointerException on the first null, in field order. equals and hashCode compare all four
 * strings.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetCreditResult extends GetCreditResult {
    @SerializedName("cardName")
    private final java.lang.String cardName;
    @SerializedName("cardNumber")
    private final java.lang.String cardNumber;
    /**
     * Kept as a plain String, so any expiry format in the response is stored exactly as received.
     */
    @SerializedName("cardExp")
    private final java.lang.String cardExp;
    @SerializedName("cardOwner")
    private final java.lang.String cardOwner;
    private static final ClassLoader classLoader = AutoParcelGson_GetCreditResult.class.getClassLoader();

    /**
     * Both constructors pass through here, so a Parcel that holds a null for any card field also
     * fails with a NullPointerException.
     */
    private AutoParcelGson_GetCreditResult(
            java.lang.String cardName,
            java.lang.String cardNumber,
            java.lang.String cardExp,
            java.lang.String cardOwner) {
        if (cardName == null) {
            throw new java.lang.NullPointerException("Null cardName");
        }
        this.cardName = cardName;
        if (cardNumber == null) {
            throw new java.lang.NullPointerException("Null cardNumber");
        }
        this.cardNumber = cardNumber;
        if (cardExp == null) {
            throw new java.lang.NullPointerException("Null cardExp");
        }
        this.cardExp = cardExp;
        if (cardOwner == null) {
            throw new java.lang.NullPointerException("Null cardOwner");
        }
        this.cardOwner = cardOwner;
    }

    /**
     * Four String reads in writeToParcel order; because the types match, reordering them would not
     * throw, it would just mix up number, expiry and owner.
     */
    private AutoParcelGson_GetCreditResult(android.os.Parcel in) {
        this(
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader));
    }

    @Override
    public String getCardName() {
        return cardName;
    }

    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String getCardExp() {
        return cardExp;
    }

    @Override
    public String getCardOwner() {
        return cardOwner;
    }

    /**
     * flags is ignored; each field is written with writeValue, in the same order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(this.cardName);
        dest.writeValue(this.cardNumber);
        dest.writeValue(this.cardExp);
        dest.writeValue(this.cardOwner);
    }

    /**
     * Zero signals that no file descriptors are included.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends GetCreditResult.Builder {
        private final BitSet setFields = new BitSet();
    }

    @Override
    public java.lang.String toString() {
        return "GetCreditResult{"
                + "cardName=" + cardName
                + ", cardNumber=" + cardNumber
                + ", cardExp=" + cardExp
                + ", cardOwner=" + cardOwner
                + "}";
    }

    /**
     * Compares against any GetCreditResult through its getters; all four fields use equals
     * directly because none can be null.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GetCreditResult) {
            GetCreditResult that = (GetCreditResult) o;
            return (this.cardName.equals(that.getCardName()))
                    && (this.cardNumber.equals(that.getCardNumber()))
                    && (this.cardExp.equals(that.getCardExp()))
                    && (this.cardOwner.equals(that.getCardOwner()));
        }
        return false;
    }

    /**
     * Starting from 1, each step multiplies by 1000003 and XORs the next string's hash, allowing
     * int overflow, and takes the fields in equals order.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.cardName.hashCode();
        h *= 1000003;
        h ^= this.cardNumber.hashCode();
        h *= 1000003;
        h ^= this.cardExp.hashCode();
        h *= 1000003;
        h ^= this.cardOwner.hashCode();
        return h;
    }

    /**
     * Android reads this static field to rebuild results from a Parcel; newArray returns an array
     * of the requested size filled with nulls.
     */
    public static final android.os.Parcelable.Creator<AutoParcelGson_GetCreditResult> CREATOR
            = new android.os.Parcelable.Creator<AutoParcelGson_GetCreditResult>() {
        @Override
        public AutoParcelGson_GetCreditResult createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_GetCreditResult(in);
        }

        @Override
        public AutoParcelGson_GetCreditResult[] newArray(int size) {
            return new AutoParcelGson_GetCreditResult[size];
        }
    };
}
