/*
 * Holds one immutable contact entry from an address list response, with fields that Gson fills
 * from the JSON keys named in each @SerializedName and that Android can carry across components as
 * a Parcelable. Both constructors end in the field constructor, which requires every reference
 * field except birthday and lastUseDate to be non-null and leaves the two int fields unchecked.
 * writeToParcel and the Parcel constructor must stay in lockstep, because values are read back by
 * position alone. equals and hashCode cover all twenty-five fields, so any two entries that
 * compare equal also hash alike.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

/**
 * Supplies the GetAddressListEntry getters from its own final fields, so callers can work through
 * the base type.
 */
final class AutoParcelGson_GetAddressListEntry extends GetAddressListEntry {
    @SerializedName("contactId")
    private final int contactId;
    @SerializedName("firstName")
    private final java.lang.String firstName;
    @SerializedName("lastName")
    private final java.lang.String lastName;
    /**
     * The JSON key is firstNameKana, but the value is stored as firstNameKatakana; only the key
     * has to match the response.
     */
    @SerializedName("firstNameKana")
    private final java.lang.String firstNameKatakana;
    @SerializedName("lastNameKana")
    private final java.lang.String lastNameKatakana;
    @SerializedName("gender")
    private final jp.co.valvilio.api.rae.memberinformation.model.GenderType gender;
    /**
     * Optional: it has no null check in the constructor, so it may be null, and equals and
     * hashCode handle that case.
     */
    @SerializedName("birthday")
    private final LocalDate birthday;
    @SerializedName("relationId")
    private final java.lang.String relationId;
    @SerializedName("nationality")
    private final java.lang.String nationality;
    @SerializedName("organization")
    private final java.lang.String organization;
    @SerializedName("jobTitle")
    private final java.lang.String jobTitle;
    @SerializedName("countryCode")
    private final java.lang.String countryCode;
    @SerializedName("zip")
    private final java.lang.String zip;
    @SerializedName("stateCode")
    private final java.lang.String stateCode;
    @SerializedName("state")
    private final java.lang.String state;
    @SerializedName("city")
    private final java.lang.String city;
    @SerializedName("street")
    private final java.lang.String street;
    @SerializedName("tel")
    private final java.lang.String tel;
    @SerializedName("fax")
    private final java.lang.String fax;
    @SerializedName("mobileTel")
    private final java.lang.String mobileTel;
    @SerializedName("email")
    private final java.lang.String email;
    @SerializedName("mobileEmail")
    private final java.lang.String mobileEmail;
    @SerializedName("memo")
    private final java.lang.String memo;
    /**
     * A primitive int, so it cannot be null, and zero is a valid value here.
     */
    @SerializedName("usageCount")
    private final int usageCount;
    /**
     * Optional like birthday; a ZonedDateTime keeps the zone as well as the instant.
     */
    @SerializedName("lastUseDate")
    private final ZonedDateTime lastUseDate;
    /**
     * Passed to every readValue call so the Parcel can resolve this package's classes, such as
     * GenderType and the date types, when it rebuilds values.
     */
    private static final ClassLoader classLoader = AutoParcelGson_GetAddressListEntry.class.getClassLoader();

    /**
     * Assigns the fields in declaration order and checks each one in turn, so the first null
     * reference throws a NullPointerException that names it before any later field is checked.
     */
    private AutoParcelGson_GetAddressListEntry(
            int contactId,
            java.lang.String firstName,
            java.lang.String lastName,
            java.lang.String firstNameKatakana,
            java.lang.String lastNameKatakana,
            jp.co.valvilio.api.rae.memberinformation.model.GenderType gender,
            LocalDate birthday,
            java.lang.String relationId,
            java.lang.String nationality,
            java.lang.String organization,
            java.lang.String jobTitle,
            java.lang.String countryCode,
            java.lang.String zip,
            java.lang.String stateCode,
            java.lang.String state,
            java.lang.String city,
            java.lang.String street,
            java.lang.String tel,
            java.lang.String fax,
            java.lang.String mobileTel,
            java.lang.String email,
            java.lang.String mobileEmail,
            java.lang.String memo,
            int usageCount,
            ZonedDateTime lastUseDate) {
        // contactId is a primitive and gets no check; any int, including zero or a negative, is
        // accepted.
        this.contactId = contactId;
        if (firstName == null) {
            throw new java.lang.NullPointerException("Null firstName");
        }
        this.firstName = firstName;
        if (lastName == null) {
            throw new java.lang.NullPointerException("Null lastName");
        }
        this.lastName = lastName;
        if (firstNameKatakana == null) {
            throw new java.lang.NullPointerException("Null firstNameKatakana");
        }
        this.firstNameKatakana = firstNameKatakana;
        if (lastNameKatakana == null) {
            throw new java.lang.NullPointerException("Null lastNameKatakana");
        }
        this.lastNameKatakana = lastNameKatakana;
        if (gender == null) {
            throw new java.lang.NullPointerException("Null gender");
        }
        this.gender = gender;
        // birthday is stored without a null check, unlike the name and gender fields around it.
        this.birthday = birthday;
        if (relationId == null) {
            throw new java.lang.NullPointerException("Null relationId");
        }
        this.relationId = relationId;
        if (nationality == null) {
            throw new java.lang.NullPointerException("Null nationality");
        }
        this.nationality = nationality;
        if (organization == null) {
            throw new java.lang.NullPointerException("Null organization");
        }
        this.organization = organization;
        if (jobTitle == null) {
            throw new java.lang.NullPointerException("Null jobTitle");
        }
        this.jobTitle = jobTitle;
        if (countryCode == null) {
            throw new java.lang.NullPointerException("Null countryCode");
        }
        this.countryCode = countryCode;
        if (zip == null) {
            throw new java.lang.NullPointerException("Null zip");
        }
        this.zip = zip;
        if (stateCode == null) {
            throw new java.lang.NullPointerException("Null stateCode");
        }
        this.stateCode = stateCode;
        if (state == null) {
            throw new java.lang.NullPointerException("Null state");
        }
        this.state = state;
        if (city == null) {
            throw new java.lang.NullPointerException("Null city");
        }
        this.city = city;
        if (street == null) {
            throw new java.lang.NullPointerException("Null street");
        }
        this.street = street;
        // The message says telephoneNumber, the same label toString prints, not the field name
        // tel; fax, mobileTel and email follow the same pattern.
        if (tel == null) {
            throw new java.lang.NullPointerException("Null telephoneNumber");
        }
        this.tel = tel;
        if (fax == null) {
            throw new java.lang.NullPointerException("Null faxNumber");
        }
        this.fax = fax;
        if (mobileTel == null) {
            throw new java.lang.NullPointerException("Null mobileNumber");
        }
        this.mobileTel = mobileTel;
        if (email == null) {
            throw new java.lang.NullPointerException("Null emailAddress");
        }
        this.email = email;
        if (mobileEmail == null) {
            throw new java.lang.NullPointerException("Null mobileEmail");
        }
        this.mobileEmail = mobileEmail;
        if (memo == null) {
            throw new java.lang.NullPointerException("Null memo");
        }
        this.memo = memo;
        // usageCount and lastUseDate are stored without checks; lastUseDate may be null.
        this.usageCount = usageCount;
        this.lastUseDate = lastUseDate;
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. readValue returns
     * Object, so each value is cast, and the two Integer values are unboxed into int, which would
     * throw NullPointerException on a null. Swapping two reads of different types gives a
     * ClassCastException. Swapping two String reads quietly puts values into the wrong fields.
     */
    private AutoParcelGson_GetAddressListEntry(android.os.Parcel in) {
        this(
                (java.lang.Integer) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (jp.co.valvilio.api.rae.memberinformation.model.GenderType) in.readValue(classLoader),
                (LocalDate) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.Integer) in.readValue(classLoader),
                (ZonedDateTime) in.readValue(classLoader));
    }

    @Override
    public int getContactId() {
        return contactId;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getFirstNameKatakana() {
        return firstNameKatakana;
    }

    @Override
    public String getLastNameKatakana() {
        return lastNameKatakana;
    }

    @Override
    public GenderType getGender() {
        return gender;
    }

    /**
     * May return null, because the constructor does not require a birthday.
     */
    @Override
    public LocalDate getBirthday() {
        return birthday;
    }

    @Override
    public String getRelationId() {
        return relationId;
    }

    @Override
    public String getNationality() {
        return nationality;
    }

    @Override
    public String getOrganization() {
        return organization;
    }

    @Override
    public String getJobTitle() {
        return jobTitle;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getZip() {
        return zip;
    }

    @Override
    public String getStateCode() {
        return stateCode;
    }

    @Override
    public String getState() {
        return state;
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
    public String getTel() {
        return tel;
    }

    @Override
    public String getFax() {
        return fax;
    }

    @Override
    public String getMobileTel() {
        return mobileTel;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getMobileEmail() {
        return mobileEmail;
    }

    @Override
    public String getMemo() {
        return memo;
    }

    @Override
    public int getUsageCount() {
        return usageCount;
    }

    /**
     * May return null, for the same reason as getBirthday.
     */
    @Override
    public ZonedDateTime getLastUseDate() {
        return lastUseDate;
    }

    /**
     * Writes every field with writeValue, which stores a type tag before each value, so a null
     * birthday or lastUseDate comes back as null. This order is the layout the Parcel constructor
     * depends on. flags is not used.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The int is boxed to Integer here, and the reading side casts it back to Integer.
        dest.writeValue(this.contactId);
        dest.writeValue(this.firstName);
        dest.writeValue(this.lastName);
        dest.writeValue(this.firstNameKatakana);
        dest.writeValue(this.lastNameKatakana);
        dest.writeValue(this.gender);
        dest.writeValue(this.birthday);
        dest.writeValue(this.relationId);
        dest.writeValue(this.nationality);
        dest.writeValue(this.organization);
        dest.writeValue(this.jobTitle);
        dest.writeValue(this.countryCode);
        dest.writeValue(this.zip);
        dest.writeValue(this.stateCode);
        dest.writeValue(this.state);
        dest.writeValue(this.city);
        dest.writeValue(this.street);
        dest.writeValue(this.tel);
        dest.writeValue(this.fax);
        dest.writeValue(this.mobileTel);
        dest.writeValue(this.email);
        dest.writeValue(this.mobileEmail);
        dest.writeValue(this.memo);
        dest.writeValue(this.usageCount);
        dest.writeValue(this.lastUseDate);
    }

    /**
     * Zero declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends GetAddressListEntry.Builder {
        private final BitSet setFields = new BitSet();
    }

    /**
     * Joins every field into one string, using the same telephoneNumber, faxNumber, mobileNumber
     * and emailAddress labels as the null messages; a null date prints as "null".
     */
    @Override
    public java.lang.String toString() {
        return "GetAddressListEntry{"
                + "contactId=" + contactId
                + ", firstName=" + firstName
                + ", lastName=" + lastName
                + ", firstNameKatakana=" + firstNameKatakana
                + ", lastNameKatakana=" + lastNameKatakana
                + ", gender=" + gender
                + ", birthday=" + birthday
                + ", relationId=" + relationId
                + ", nationality=" + nationality
                + ", organization=" + organization
                + ", jobTitle=" + jobTitle
                + ", countryCode=" + countryCode
                + ", zip=" + zip
                + ", stateCode=" + stateCode
                + ", state=" + state
                + ", city=" + city
                + ", street=" + street
                + ", telephoneNumber=" + tel
                + ", faxNumber=" + fax
                + ", mobileNumber=" + mobileTel
                + ", emailAddress=" + email
                + ", mobileEmail=" + mobileEmail
                + ", memo=" + memo
                + ", usageCount=" + usageCount
                + ", lastUseDate=" + lastUseDate
                + "}";
    }

    /**
     * Accepts any GetAddressListEntry, not only this class, and reads the other side through its
     * getters. The && chain stops at the first field that differs.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GetAddressListEntry) {
            GetAddressListEntry that = (GetAddressListEntry) o;
            // The two ints are compared with ==. The two nullable dates use a null-safe test that
            // treats two nulls as equal. Every other field calls equals directly, because the
            // constructor has already ruled out null for it.
            return (this.contactId == that.getContactId())
                    && (this.firstName.equals(that.getFirstName()))
                    && (this.lastName.equals(that.getLastName()))
                    && (this.firstNameKatakana.equals(that.getFirstNameKatakana()))
                    && (this.lastNameKatakana.equals(that.getLastNameKatakana()))
                    && (this.gender.equals(that.getGender()))
                    && ((this.birthday == null) ? (that.getBirthday() == null) : this.birthday.equals(that.getBirthday()))
                    && (this.relationId.equals(that.getRelationId()))
                    && (this.nationality.equals(that.getNationality()))
                    && (this.organization.equals(that.getOrganization()))
                    && (this.jobTitle.equals(that.getJobTitle()))
                    && (this.countryCode.equals(that.getCountryCode()))
                    && (this.zip.equals(that.getZip()))
                    && (this.stateCode.equals(that.getStateCode()))
                    && (this.state.equals(that.getState()))
                    && (this.city.equals(that.getCity()))
                    && (this.street.equals(that.getStreet()))
                    && (this.tel.equals(that.getTel()))
                    && (this.fax.equals(that.getFax()))
                    && (this.mobileTel.equals(that.getMobileTel()))
                    && (this.email.equals(that.getEmail()))
                    && (this.mobileEmail.equals(that.getMobileEmail()))
                    && (this.memo.equals(that.getMemo()))
                    && (this.usageCount == that.getUsageCount())
                    && ((this.lastUseDate == null) ? (that.getLastUseDate() == null) : this.lastUseDate.equals(that.getLastUseDate()));
        }
        // Returned for null and for objects that are not a GetAddressListEntry.
        return false;
    }

    /**
     * Folds the fields in the same order as equals by multiplying by 1000003 and then XOR-ing the
     * next field's hash, and int overflow wraps silently. For example, h starts at 1 and becomes
     * 1000003, and XOR with a contactId of 5 gives 1000006.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.contactId;
        h *= 1000003;
        h ^= this.firstName.hashCode();
        h *= 1000003;
        h ^= this.lastName.hashCode();
        h *= 1000003;
        h ^= this.firstNameKatakana.hashCode();
        h *= 1000003;
        h ^= this.lastNameKatakana.hashCode();
        h *= 1000003;
        h ^= this.gender.hashCode();
        h *= 1000003;
        // A null birthday adds 0, which keeps this consistent with equals treating two null
        // birthdays as equal.
        h ^= (this.birthday == null) ? 0 : this.birthday.hashCode();
        h *= 1000003;
        h ^= this.relationId.hashCode();
        h *= 1000003;
        h ^= this.nationality.hashCode();
        h *= 1000003;
        h ^= this.organization.hashCode();
        h *= 1000003;
        h ^= this.jobTitle.hashCode();
        h *= 1000003;
        h ^= this.countryCode.hashCode();
        h *= 1000003;
        h ^= this.zip.hashCode();
        h *= 1000003;
        h ^= this.stateCode.hashCode();
        h *= 1000003;
        h ^= this.state.hashCode();
        h *= 1000003;
        h ^= this.city.hashCode();
        h *= 1000003;
        h ^= this.street.hashCode();
        h *= 1000003;
        h ^= this.tel.hashCode();
        h *= 1000003;
        h ^= this.fax.hashCode();
        h *= 1000003;
        h ^= this.mobileTel.hashCode();
        h *= 1000003;
        h ^= this.email.hashCode();
        h *= 1000003;
        h ^= this.mobileEmail.hashCode();
        h *= 1000003;
        h ^= this.memo.hashCode();
        h *= 1000003;
        h ^= this.usageCount;
        h *= 1000003;
        h ^= (this.lastUseDate == null) ? 0 : this.lastUseDate.hashCode();
        return h;
    }

    /**
     * Android finds this public static field by name when it unparcels. createFromParcel hands the
     * Parcel to the private constructor, and newArray returns a typed array of nulls of the
     * requested size.
     */
    public static final android.os.Parcelable.Creator<AutoParcelGson_GetAddressListEntry> CREATOR
            = new android.os.Parcelable.Creator<AutoParcelGson_GetAddressListEntry>() {
        @Override
        public AutoParcelGson_GetAddressListEntry createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_GetAddressListEntry(in);
        }

        @Override
        public AutoParcelGson_GetAddressListEntry[] newArray(int size) {
            return new AutoParcelGson_GetAddressListEntry[size];
        }
    };
}
