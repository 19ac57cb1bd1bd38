/*
 * Holds one user address as an immutable value that Gson fills from JSON and that Android passes
 * between components as a Parcelable. Each field's JSON key comes from its SerializedName, several
 * of which differ from the field name. To send it through a Parcel, writeToParcel writes 20 values
 * in a fixed order, and CREATOR hands the parcel to a private constructor that reads them back in
 * that same order and passes them to the field constructor. Every reference field may be null, and
 * equals and hashCode both cover all 20 fields in that same order.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.ZonedDateTime;

/**
 * Overrides the getters of UserAddress, so code holding a UserAddress sees these stored values;
 * every field is final and is set only once, in the field constructor.
 */
@SuppressWarnings("unchecked")
final class AutoParcelGson_UserAddress extends UserAddress {

    /**
     * Android unparcels through this public static field named CREATOR; createFromParcel calls the
     * private Parcel constructor, so the read order is kept in one place, and newArray only
     * allocates an array of null slots of the requested size.
     */
    public static final Parcelable.Creator<AutoParcelGson_UserAddress> CREATOR = new Creator<AutoParcelGson_UserAddress>() {

        @Override
        public AutoParcelGson_UserAddress createFromParcel(Parcel in) {
            return new AutoParcelGson_UserAddress(in);
        }

        @Override
        public AutoParcelGson_UserAddress[] newArray(int size) {
            return new AutoParcelGson_UserAddress[size];
        }
    };

    /**
     * The JSON key id fills addressId; renaming the field leaves the key unchanged, but editing
     * this string changes which JSON key Gson reads and writes.
     */
    @SerializedName("id")
    private final String addressId;
    /**
     * Shared by every readValue call so the parcel can resolve the classes of the values it
     * stores, such as the ZonedDateTime fields; because it is static, Gson leaves it out of JSON
     * by default.
     */
    private final static ClassLoader classLoader = AutoParcelGson_UserAddress.class.getClassLoader();
    @SerializedName("companyName")
    private final String companyName;
    @SerializedName("companyType")
    private final String companyType;
    /**
     * JSON uses the short key countryCd here, while toString and the getter use countryCode.
     */
    @SerializedName("countryCd")
    private final String countryCode;
    @SerializedName("defaultDeliveryAddress")
    private final boolean defaultDeliveryAddress;
    @SerializedName("firstName")
    private final String firstName;
    /**
     * The first-name kana reading uses the JSON key firstNameKana, not the field name.
     */
    @SerializedName("firstNameKana")
    private final String firstNameKatakana;
    @SerializedName("homeAddress")
    private final boolean homeAddress;
    @SerializedName("lastName")
    private final String lastName;
    @SerializedName("lastNameKana")
    private final String lastNameKatakana;
    @SerializedName("locality")
    private final String locality;
    @SerializedName("middleName")
    private final String middleName;
    /**
     * Stored as a String under the JSON key phone, so any formatting such as leading zeros is kept
     * as received.
     */
    @SerializedName("phone")
    private final String phoneNumber;
    @SerializedName("postalCode")
    private final String postalCode;
    @SerializedName("region")
    private final String region;
    /**
     * The JSON key is registeredDatetime, with a lowercase t, unlike the field name.
     */
    @SerializedName("registeredDatetime")
    private final ZonedDateTime registeredDateTime;
    @SerializedName("streetAddress1")
    private final String streetAddress1;
    @SerializedName("streetAddress2")
    private final String streetAddress2;
    @SerializedName("updatedDatetime")
    private final ZonedDateTime updatedDateTime;
    @SerializedName("userMemo")
    private final String userMemo;

    /**
     * The parcel layout follows this parameter order, not the field declaration order: the Parcel
     * constructor passes values by position, so swapping two String parameters compiles without
     * error but puts, for example, a last name into firstName.
     */
    private AutoParcelGson_UserAddress(String addressId, String countryCode, String lastName,
                                       String firstName, String firstNameKatakana,
                                       String lastNameKatakana, String middleName,
                                       String postalCode, String region, String locality,
                                       String streetAddress1, String streetAddress2,
                                       String phoneNumber, String companyName, String companyType,
                                       boolean homeAddress, boolean defaultDeliveryAddress,
                                       String userMemo, ZonedDateTime updatedDateTime,
                                       ZonedDateTime registeredDateTime) {
        this.addressId = addressId;
        this.countryCode = countryCode;
        this.lastName = lastName;
        this.firstName = firstName;
        this.firstNameKatakana = firstNameKatakana;
        this.lastNameKatakana = lastNameKatakana;
        this.middleName = middleName;
        this.postalCode = postalCode;
        this.region = region;
        this.locality = locality;
        this.streetAddress1 = streetAddress1;
        this.streetAddress2 = streetAddress2;
        this.phoneNumber = phoneNumber;
        this.companyName = companyName;
        this.companyType = companyType;
        this.homeAddress = homeAddress;
        this.defaultDeliveryAddress = defaultDeliveryAddress;
        this.userMemo = userMemo;
        this.updatedDateTime = updatedDateTime;
        this.registeredDateTime = registeredDateTime;
    }

    /**
     * Reads the 20 values in exactly the order writeToParcel wrote them, and each cast must match
     * the type that was written. The two Boolean reads unbox into boolean parameters, which would
     * throw NullPointerException on null, but writeToParcel always writes a boxed, non-null value
     * in those slots.
     */
    private AutoParcelGson_UserAddress(Parcel in) {
        this((String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (Boolean) in.readValue(classLoader),
             (Boolean) in.readValue(classLoader),
             (String) in.readValue(classLoader),
             (ZonedDateTime) in.readValue(classLoader),
             (ZonedDateTime) in.readValue(classLoader));
    }

    @Override
    public String getAddressId() {
        return addressId;
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String getCompanyType() {
        return companyType;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getFirstNameKatakana() {
        return firstNameKatakana;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getLastNameKatakana() {
        return lastNameKatakana;
    }

    @Override
    public String getLocality() {
        return locality;
    }

    @Override
    public String getMiddleName() {
        return middleName;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public ZonedDateTime getRegisteredDateTime() {
        return registeredDateTime;
    }

    @Override
    public String getStreetAddress1() {
        return streetAddress1;
    }

    @Override
    public String getStreetAddress2() {
        return streetAddress2;
    }

    @Override
    public ZonedDateTime getUpdatedDateTime() {
        return updatedDateTime;
    }

    @Override
    public String getUserMemo() {
        return userMemo;
    }

    @Override
    public boolean isDefaultDeliveryAddress() {
        return defaultDeliveryAddress;
    }

    @Override
    public boolean isHomeAddress() {
        return homeAddress;
    }

    /**
     * Lists the fields in parcel order rather than declaration order and labels addressId as id; a
     * null field prints as null through string concatenation.
     */
    @Override
    public String toString() {
        return ("UserAddress{" +
                "id=" + addressId +
                ", " + "countryCode=" + countryCode +
                ", " + "lastName=" + lastName +
                ", " + "firstName=" + firstName +
                ", " + "firstNameKatakana=" + firstNameKatakana +
                ", " + "lastNameKatakana=" + lastNameKatakana +
                ", " + "middleName=" + middleName +
                ", " + "postalCode=" + postalCode +
                ", " + "region=" + region +
                ", " + "locality=" + locality +
                ", " + "streetAddress1=" + streetAddress1 +
                ", " + "streetAddress2=" + streetAddress2 +
                ", " + "phoneNumber=" + phoneNumber +
                ", " + "companyName=" + companyName +
                ", " + "companyType=" + companyType +
                ", " + "homeAddress=" + homeAddress +
                ", " + "defaultDeliveryAddress=" + defaultDeliveryAddress +
                ", " + "userMemo=" + userMemo +
                ", " + "updatedDateTime=" + updatedDateTime +
                ", " + "registeredDateTime=" + registeredDateTime +
                "}");
    }

    /**
     * Accepts any UserAddress, not only this class, and reads the other object through its
     * getters, so a different UserAddress subclass holding the same values compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof UserAddress) {
            UserAddress that = (UserAddress) o;
            // Each reference field matches when both sides are null or equals holds. For example,
            // if addressId is null and getAddressId() returns "A1", the first term is false and &&
            // skips every later comparison.
            return (this.addressId == null ?
                            that.getAddressId() == null :
                            this.addressId.equals(that.getAddressId())) &&
                   (this.countryCode == null ?
                            that.getCountryCode() == null :
                            this.countryCode.equals(that.getCountryCode())) &&
                   (this.lastName == null ?
                            that.getLastName() == null :
                            this.lastName.equals(that.getLastName())) &&
                   (this.firstName == null ?
                            that.getFirstName() == null :
                            this.firstName.equals(that.getFirstName())) &&
                   (this.firstNameKatakana == null ?
                            that.getFirstNameKatakana() == null :
                            this.firstNameKatakana.equals(that.getFirstNameKatakana())) &&
                   (this.lastNameKatakana == null ?
                            that.getLastNameKatakana() == null :
                            this.lastNameKatakana.equals(that.getLastNameKatakana())) &&
                   (this.middleName == null ?
                            that.getMiddleName() == null :
                            this.middleName.equals(that.getMiddleName())) &&
                   (this.postalCode == null ?
                            that.getPostalCode() == null :
                            this.postalCode.equals(that.getPostalCode())) &&
                   (this.region == null ?
                            that.getRegion() == null :
                            this.region.equals(that.getRegion())) &&
                   (this.locality == null ?
                            that.getLocality() == null :
                            this.locality.equals(that.getLocality())) &&
                   (this.streetAddress1 == null ?
                            that.getStreetAddress1() == null :
                            this.streetAddress1.equals(that.getStreetAddress1())) &&
                   (this.streetAddress2 == null ?
                            that.getStreetAddress2() == null :
                            this.streetAddress2.equals(that.getStreetAddress2())) &&
                   (this.phoneNumber == null ?
                            that.getPhoneNumber() == null :
                            this.phoneNumber.equals(that.getPhoneNumber())) &&
                   (this.companyName == null ?
                            that.getCompanyName() == null :
                            this.companyName.equals(that.getCompanyName())) &&
                   (this.companyType == null ?
                            that.getCompanyType() == null :
                            this.companyType.equals(that.getCompanyType())) &&
                   (this.homeAddress == that.isHomeAddress()) &&
                   (this.defaultDeliveryAddress == that.isDefaultDeliveryAddress()) &&
                   (this.userMemo == null ?
                            that.getUserMemo() == null :
                            this.userMemo.equals(that.getUserMemo())) &&
                   (this.updatedDateTime == null ?
                            that.getUpdatedDateTime() == null :
                            this.updatedDateTime.equals(that.getUpdatedDateTime())) &&
                   (this.registeredDateTime == null ?
                            that.getRegisteredDateTime() == null :
                            this.registeredDateTime.equals(that.getRegisteredDateTime()));
        }
        // instanceof is false for null, so equals(null) ends here with false.
        return false;
    }

    /**
     * Folds the same 20 fields that equals checks, in the same order, so equal objects get equal
     * hashes. It starts at 1000003, then for each field XORs in its hash and multiplies by
     * 1000003, and int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        int h = 1000003;
        // A null field contributes 0, which fits equals treating two nulls as equal.
        h ^= (addressId == null ? 0 : addressId.hashCode());
        h *= 1000003;
        h ^= (countryCode == null ? 0 : countryCode.hashCode());
        h *= 1000003;
        h ^= (lastName == null ? 0 : lastName.hashCode());
        h *= 1000003;
        h ^= (firstName == null ? 0 : firstName.hashCode());
        h *= 1000003;
        h ^= (firstNameKatakana == null ? 0 : firstNameKatakana.hashCode());
        h *= 1000003;
        h ^= (lastNameKatakana == null ? 0 : lastNameKatakana.hashCode());
        h *= 1000003;
        h ^= (middleName == null ? 0 : middleName.hashCode());
        h *= 1000003;
        h ^= (postalCode == null ? 0 : postalCode.hashCode());
        h *= 1000003;
        h ^= (region == null ? 0 : region.hashCode());
        h *= 1000003;
        h ^= (locality == null ? 0 : locality.hashCode());
        h *= 1000003;
        h ^= (streetAddress1 == null ? 0 : streetAddress1.hashCode());
        h *= 1000003;
        h ^= (streetAddress2 == null ? 0 : streetAddress2.hashCode());
        h *= 1000003;
        h ^= (phoneNumber == null ? 0 : phoneNumber.hashCode());
        h *= 1000003;
        h ^= (companyName == null ? 0 : companyName.hashCode());
        h *= 1000003;
        h ^= (companyType == null ? 0 : companyType.hashCode());
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h ^= homeAddress ? 1231 : 1237;
        h *= 1000003;
        h ^= defaultDeliveryAddress ? 1231 : 1237;
        h *= 1000003;
        h ^= (userMemo == null ? 0 : userMemo.hashCode());
        h *= 1000003;
        h ^= (updatedDateTime == null ? 0 : updatedDateTime.hashCode());
        h *= 1000003;
        // The last field is XORed in with no multiply after it.
        h ^= (registeredDateTime == null ? 0 : registeredDateTime.hashCode());
        return h;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted; writeValue tags each value with its type, so null fields survive the
     * round trip and readValue knows which type to rebuild.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.addressId);
        dest.writeValue(this.countryCode);
        dest.writeValue(this.lastName);
        dest.writeValue(this.firstName);
        dest.writeValue(this.firstNameKatakana);
        dest.writeValue(this.lastNameKatakana);
        dest.writeValue(this.middleName);
        dest.writeValue(this.postalCode);
        dest.writeValue(this.region);
        dest.writeValue(this.locality);
        dest.writeValue(this.streetAddress1);
        dest.writeValue(this.streetAddress2);
        dest.writeValue(this.phoneNumber);
        dest.writeValue(this.companyName);
        dest.writeValue(this.companyType);
        // Boxing the flag hands writeValue an object, which the Parcel constructor reads back as a
        // Boolean.
        dest.writeValue(Boolean.valueOf(this.homeAddress));
        dest.writeValue(Boolean.valueOf(this.defaultDeliveryAddress));
        dest.writeValue(this.userMemo);
        dest.writeValue(this.updatedDateTime);
        dest.writeValue(this.registeredDateTime);
    }

    static final class Builder extends UserAddress.Builder {
        private final BitSet propertiesSet = new BitSet();
    }

}
