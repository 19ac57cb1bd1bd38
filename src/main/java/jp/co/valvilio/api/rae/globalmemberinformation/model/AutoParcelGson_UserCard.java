/*
 * Holds one stored payment card as an immutable value that Gson fills from JSON and that Android
 * passes as a Parcelable. SerializedName sets each JSON key; several differ from the field name,
 * such as brandCd and isPrimary. To parcel it, writeToParcel writes 12 values in a fixed order,
 * and CREATOR hands the parcel to a private constructor that reads them back in that order and
 * passes them to the field constructor. equals and hashCode cover all 12 fields in that same
 * order, and every field except the boolean primaryCard may be null.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.ZonedDateTime;

/**
 * Overrides the getters of UserCard, so code holding a UserCard sees these stored values; every
 * field is final and is set only once.
 */
@SuppressWarnings("unchecked")
final class AutoParcelGson_UserCard extends UserCard {

    /**
     * Android looks up this static CREATOR field to unparcel the card; createFromParcel calls the
     * Parcel constructor, and newArray returns an array of null slots of the given size.
     */
    public static final Parcelable.Creator<AutoParcelGson_UserCard> CREATOR =
            new Creator<AutoParcelGson_UserCard>() {

        @Override
        public AutoParcelGson_UserCard createFromParcel(Parcel in) {
            return new AutoParcelGson_UserCard(in);
        }

        @Override
        public AutoParcelGson_UserCard[] newArray(int size) {
            return new AutoParcelGson_UserCard[size];
        }
    };

    @SerializedName("billingAddressId")
    private final String billingAddressId;
    /**
     * Used by every readValue call so the parcel can resolve the classes of stored values such as
     * the ZonedDateTime and status fields; Gson skips it because it is static.
     */
    private final static ClassLoader classLoader = AutoParcelGson_UserCard.class.getClassLoader();
    @SerializedName("brandCd")
    private final String brandCode;
    @SerializedName("cardHolderName")
    private final String cardHolderName;
    @SerializedName("cardToken")
    private final String cardToken;
    @SerializedName("countryCd")
    private final String countryCode;
    /**
     * A boxed Integer, so an absent month can stay null; equals compares it by value through
     * Integer.equals, not by identity.
     */
    @SerializedName("expirationMonth")
    private final Integer expirationMonth;
    @SerializedName("expirationYear")
    private final Integer expirationYear;
    @SerializedName("maskedCardNumber")
    private final String maskedCardNumber;
    /**
     * The JSON key isPrimary fills primaryCard, which the isPrimaryCard getter returns.
     */
    @SerializedName("isPrimary")
    private final boolean primaryCard;
    /**
     * The JSON key here is registeredDateTime with a capital T, matching the field name.
     */
    @SerializedName("registeredDateTime")
    private final ZonedDateTime registeredDateTime;
    /**
     * Written with writeValue and cast back on read, so its runtime type must be one that
     * Parcel.writeValue can store.
     */
    @SerializedName("status")
    private final CardStatusType status;
    @SerializedName("updatedDateTime")
    private final ZonedDateTime updatedDateTime;

    /**
     * The parcel layout follows this parameter order: the Parcel constructor passes values by
     * position, so swapping, say, expirationYear and expirationMonth compiles without error but
     * exchanges the two values.
     */
    private AutoParcelGson_UserCard(String cardToken, String countryCode, String brandCode,
                                    String cardHolderName, Integer expirationYear,
                                    Integer expirationMonth, String maskedCardNumber,
                                    CardStatusType status, boolean primaryCard,
                                    String billingAddressId, ZonedDateTime updatedDateTime,
                                    ZonedDateTime registeredDateTime) {
        this.cardToken = cardToken;
        this.countryCode = countryCode;
        this.brandCode = brandCode;
        this.cardHolderName = cardHolderName;
        this.expirationYear = expirationYear;
        this.expirationMonth = expirationMonth;
        this.maskedCardNumber = maskedCardNumber;
        this.status = status;
        this.primaryCard = primaryCard;
        this.billingAddressId = billingAddressId;
        this.updatedDateTime = updatedDateTime;
        this.registeredDateTime = registeredDateTime;
    }

    /**
     * Reads the 12 values in the order writeToParcel wrote them. The Boolean slot unboxes into the
     * boolean parameter; it is never null here because writeToParcel always writes
     * Boolean.valueOf.
     */
    private AutoParcelGson_UserCard(Parcel in) {
        this((String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (Integer) in.readValue(classLoader),
             (Integer) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (CardStatusType) in.readValue(classLoader),
             (Boolean) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (ZonedDateTime) in.readValue(classLoader),
             (ZonedDateTime) in.readValue(classLoader));
    }

    @Override
    public String getBillingAddressId() {
        return billingAddressId;
    }

    @Override
    public String getBrandCode() {
        return brandCode;
    }

    @Override
    public String getCardHolderName() {
        return cardHolderName;
    }

    @Override
    public String getCardToken() {
        return cardToken;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public Integer getExpirationMonth() {
        return expirationMonth;
    }

    @Override
    public Integer getExpirationYear() {
        return expirationYear;
    }

    @Override
    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    @Override
    public ZonedDateTime getRegisteredDateTime() {
        return registeredDateTime;
    }

    @Override
    public CardStatusType getStatus() {
        return status;
    }

    @Override
    public ZonedDateTime getUpdatedDateTime() {
        return updatedDateTime;
    }

    @Override
    public boolean isPrimaryCard() {
        return primaryCard;
    }

    /**
     * Fields appear in parcel order; the full string includes cardToken, cardHolderName and the
     * masked number.
     */
    @Override
    public String toString() {
        return ("UserCard{" +
                "cardToken=" + cardToken +
                ", " + "countryCode=" + countryCode +
                ", " + "brandCode=" + brandCode +
                ", " + "cardHolderName=" + cardHolderName +
                ", " + "expirationYear=" + expirationYear +
                ", " + "expirationMonth=" + expirationMonth +
                ", " + "maskedCardNumber=" + maskedCardNumber +
                ", " + "status=" + status +
                ", " + "primaryCard=" + primaryCard +
                ", " + "billingAddressId=" + billingAddressId +
                ", " + "updatedDateTime=" + updatedDateTime +
                ", " + "registeredDateTime=" + registeredDateTime +
                "}");
    }

    /**
     * Matches any UserCard through its getters, so another UserCard subclass with the same values
     * is equal; null and other types fall through to false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof UserCard) {
            UserCard that = (UserCard) o;
            // Each reference pair matches when both are null or equals holds. For example,
            // expirationYear 2030 against 2030 matches, while 2030 against null stops the chain.
            return (this.cardToken == null ?
                            that.getCardToken() == null :
                            this.cardToken.equals(that.getCardToken())) &&
                   (this.countryCode == null ?
                            that.getCountryCode() == null :
                            this.countryCode.equals(that.getCountryCode())) &&
                   (this.brandCode == null ?
                            that.getBrandCode() == null :
                            this.brandCode.equals(that.getBrandCode())) &&
                   (this.cardHolderName == null ?
                            that.getCardHolderName() == null :
                            this.cardHolderName.equals(that.getCardHolderName())) &&
                   (this.expirationYear == null ?
                            that.getExpirationYear() == null :
                            this.expirationYear.equals(that.getExpirationYear())) &&
                   (this.expirationMonth == null ?
                            that.getExpirationMonth() == null :
                            this.expirationMonth.equals(that.getExpirationMonth())) &&
                   (this.maskedCardNumber == null ?
                            that.getMaskedCardNumber() == null :
                            this.maskedCardNumber.equals(that.getMaskedCardNumber())) &&
                   (this.status == null ?
                            that.getStatus() == null :
                            this.status.equals(that.getStatus())) &&
                   (this.primaryCard == that.isPrimaryCard()) &&
                   (this.billingAddressId == null ?
                            that.getBillingAddressId() == null :
                            this.billingAddressId.equals(that.getBillingAddressId())) &&
                   (this.updatedDateTime == null ?
                            that.getUpdatedDateTime() == null :
                            this.updatedDateTime.equals(that.getUpdatedDateTime())) &&
                   (this.registeredDateTime == null ?
                            that.getRegisteredDateTime() == null :
                            this.registeredDateTime.equals(that.getRegisteredDateTime()));
        }
        return false;
    }

    /**
     * Uses the same fold as equals' field order: start at 1000003, XOR each field's hash, then
     * multiply by 1000003, with null contributing 0 and int overflow wrapping.
     */
    @Override
    public int hashCode() {
        int h = 1000003;
        h ^= (cardToken == null ? 0 : cardToken.hashCode());
        h *= 1000003;
        h ^= (countryCode == null ? 0 : countryCode.hashCode());
        h *= 1000003;
        h ^= (brandCode == null ? 0 : brandCode.hashCode());
        h *= 1000003;
        h ^= (cardHolderName == null ? 0 : cardHolderName.hashCode());
        h *= 1000003;
        h ^= (expirationYear == null ? 0 : expirationYear.hashCode());
        h *= 1000003;
        h ^= (expirationMonth == null ? 0 : expirationMonth.hashCode());
        h *= 1000003;
        h ^= (maskedCardNumber == null ? 0 : maskedCardNumber.hashCode());
        h *= 1000003;
        h ^= (status == null ? 0 : status.hashCode());
        h *= 1000003;
        // Adds 1231 for true and 1237 for false, as Boolean.hashCode does.
        h ^= primaryCard ? 1231 : 1237;
        h *= 1000003;
        h ^= (billingAddressId == null ? 0 : billingAddressId.hashCode());
        h *= 1000003;
        h ^= (updatedDateTime == null ? 0 : updatedDateTime.hashCode());
        h *= 1000003;
        h ^= (registeredDateTime == null ? 0 : registeredDateTime.hashCode());
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in constructor parameter order, which the Parcel constructor mirrors;
     * adding a field means adding it at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.cardToken);
        dest.writeValue(this.countryCode);
        dest.writeValue(this.brandCode);
        dest.writeValue(this.cardHolderName);
        dest.writeValue(this.expirationYear);
        dest.writeValue(this.expirationMonth);
        dest.writeValue(this.maskedCardNumber);
        dest.writeValue(this.status);
        // Boxed so the value goes through writeValue's type tag and comes back as a Boolean.
        dest.writeValue(Boolean.valueOf(this.primaryCard));
        dest.writeValue(this.billingAddressId);
        dest.writeValue(this.updatedDateTime);
        dest.writeValue(this.registeredDateTime);
    }

    static final class Builder extends UserCard.Builder {
        private final BitSet propertiesSet = new BitSet();
    }

}
