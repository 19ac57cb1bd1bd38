/*
 * Immutable member record holding identifiers, contact addresses, names, gender, an optional
 * birthday, postal address, country code and three phone numbers. Gson fills it from the JSON keys
 * in the @SerializedName annotations, and Android passes it between components as a Parcelable.
 * Every field except birthday is required, and the all-args constructor throws
 * NullPointerException for a null one. writeToParcel writes the twenty fields in a fixed order,
 * and the Parcel constructor reads them back in that order through the all-args constructor, so
 * the null checks run again on unparceling. equals and hashCode cover all twenty fields and treat
 * birthday as the only nullable one.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.LocalDate;

/**
 * Concrete implementation of the abstract GetSafeBulkResult; callers outside the package only see
 * it through that type, since the class and both of its constructors are not public.
 */
final class AutoParcelGson_GetSafeBulkResult extends GetSafeBulkResult {

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     * createFromParcel delegates to the private Parcel constructor. newArray only allocates an
     * empty typed array of the requested size.
     */
    public static final Parcelable.Creator<AutoParcelGson_GetSafeBulkResult> CREATOR
            = new Parcelable.Creator<AutoParcelGson_GetSafeBulkResult>() {
        @Override
        public AutoParcelGson_GetSafeBulkResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetSafeBulkResult(in);
        }

        @Override
        public AutoParcelGson_GetSafeBulkResult[] newArray(int size) {
            return new AutoParcelGson_GetSafeBulkResult[size];
        }
    };

    /**
     * Class loader passed to every Parcel.readValue call, so that classes named in the parcel data
     * are resolved with this model's loader.
     */
    private static final ClassLoader CL = AutoParcelGson_GetSafeBulkResult.class.getClassLoader();

    /**
     * Several JSON keys differ from the field names: "sex" fills gender, "keitai" fills
     * mobileNumber, "nickName" fills nickname and "birthDay" fills birthday. A field can be
     * renamed freely, but changing an annotation string changes which JSON key is read.
     */
    @SerializedName("openId")
    private final String openId;
    @SerializedName("pointAccount")
    private final String pointAccount;
    @SerializedName("emailAddress")
    private final String emailAddress;
    @SerializedName("mobileEmail")
    private final String mobileEmail;
    @SerializedName("lastName")
    private final String lastName;
    @SerializedName("firstName")
    private final String firstName;
    @SerializedName("firstNameKataKana")
    private final String firstNameKatakana;
    @SerializedName("lastNameKataKana")
    private final String lastNameKatakana;
    @SerializedName("nickName")
    private final String nickname;
    @SerializedName("sex")
    private final GenderType gender;
    /**
     * The one nullable field: the constructor stores it unchecked, and equals, hashCode and
     * parceling each handle null explicitly.
     */
    @SerializedName("birthDay")
    private final LocalDate birthday;
    @SerializedName("zip")
    private final String zip;
    @SerializedName("prefecture")
    private final String prefecture;
    @SerializedName("city")
    private final String city;
    @SerializedName("street")
    private final String street;
    @SerializedName("fullAddress")
    private final String fullAddress;
    @SerializedName("countryCode")
    private final String countryCode;
    @SerializedName("tel")
    private final String telephoneNumber;
    @SerializedName("keitai")
    private final String mobileNumber;
    @SerializedName("fax")
    private final String faxNumber;

    /**
     * Checks and assigns in parameter order, so when several arguments are null the exception
     * names the earliest. For example, nulls in both zip and city give "Null zip". If any check
     * throws, the partly assigned object is never returned.
     */
    private AutoParcelGson_GetSafeBulkResult(
            String openId,
            String pointAccount,
            String emailAddress,
            String mobileEmail,
            String lastName,
            String firstName,
            String firstNameKatakana,
            String lastNameKatakana,
            String nickname,
            GenderType gender,
            LocalDate birthday,
            String zip,
            String prefecture,
            String city,
            String street,
            String fullAddress,
            String countryCode,
            String telephoneNumber,
            String mobileNumber,
            String faxNumber) {
        if (openId == null) {
            throw new NullPointerException("Null openId");
        }
        this.openId = openId;
        if (pointAccount == null) {
            throw new NullPointerException("Null pointAccount");
        }
        this.pointAccount = pointAccount;
        if (emailAddress == null) {
            throw new NullPointerException("Null emailAddress");
        }
        this.emailAddress = emailAddress;
        if (mobileEmail == null) {
            throw new NullPointerException("Null mobileEmail");
        }
        this.mobileEmail = mobileEmail;
        if (lastName == null) {
            throw new NullPointerException("Null lastName");
        }
        this.lastName = lastName;
        if (firstName == null) {
            throw new NullPointerException("Null firstName");
        }
        this.firstName = firstName;
        if (firstNameKatakana == null) {
            throw new NullPointerException("Null firstNameKatakana");
        }
        this.firstNameKatakana = firstNameKatakana;
        if (lastNameKatakana == null) {
            throw new NullPointerException("Null lastNameKatakana");
        }
        this.lastNameKatakana = lastNameKatakana;
        if (nickname == null) {
            throw new NullPointerException("Null nickname");
        }
        this.nickname = nickname;
        if (gender == null) {
            throw new NullPointerException("Null gender");
        }
        this.gender = gender;
        // Unlike every neighbouring field, there is no null check here; a null birthday is kept as
        // is.
        this.birthday = birthday;
        if (zip == null) {
            throw new NullPointerException("Null zip");
        }
        this.zip = zip;
        if (prefecture == null) {
            throw new NullPointerException("Null prefecture");
        }
        this.prefecture = prefecture;
        if (city == null) {
            throw new NullPointerException("Null city");
        }
        this.city = city;
        if (street == null) {
            throw new NullPointerException("Null street");
        }
        this.street = street;
        if (fullAddress == null) {
            throw new NullPointerException("Null fullAddress");
        }
        this.fullAddress = fullAddress;
        if (countryCode == null) {
            throw new NullPointerException("Null countryCode");
        }
        this.countryCode = countryCode;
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
    public String getOpenId() {
        return openId;
    }

    @Override
    public String getPointAccount() {
        return pointAccount;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public String getMobileEmail() {
        return mobileEmail;
    }

    @Override
    public String getLastName() {
        return lastName;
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
    public String getLastNameKatakana() {
        return lastNameKatakana;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public GenderType getGender() {
        return gender;
    }

    @Override
    public LocalDate getBirthday() {
        return birthday;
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

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    @Override
    public String getMobileNumber() {
        return mobileNumber;
    }

    @Override
    public String getFaxNumber() {
        return faxNumber;
    }

    /**
     * Lists the fields in declaration order as name=value pairs, with birthday labelled
     * "birthDay". Because of string concatenation, a missing birthday prints as "null".
     */
    @Override
    public String toString() {
        return "GetSafeBulkResult{"
                + "openId=" + openId
                + ", "
                + "pointAccount=" + pointAccount
                + ", "
                + "emailAddress=" + emailAddress
                + ", "
                + "mobileEmail=" + mobileEmail
                + ", "
                + "lastName=" + lastName
                + ", "
                + "firstName=" + firstName
                + ", "
                + "firstNameKatakana=" + firstNameKatakana
                + ", "
                + "lastNameKatakana=" + lastNameKatakana
                + ", "
                + "nickname=" + nickname
                + ", "
                + "gender=" + gender
                + ", "
                + "birthDay=" + birthday
                + ", "
                + "zip=" + zip
                + ", "
                + "prefecture=" + prefecture
                + ", "
                + "city=" + city
                + ", "
                + "street=" + street
                + ", "
                + "fullAddress=" + fullAddress
                + ", "
                + "countryCode=" + countryCode
                + ", "
                + "telephoneNumber=" + telephoneNumber
                + ", "
                + "mobileNumber=" + mobileNumber
                + ", "
                + "faxNumber=" + faxNumber
                + "}";
    }

    /**
     * Accepts any GetSafeBulkResult, not only this class, and reads the other side through its
     * getters. An instance of another subclass with the same twenty values therefore compares
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GetSafeBulkResult) {
            GetSafeBulkResult that = (GetSafeBulkResult) o;
            // The && chain stops at the first field that differs. Nineteen fields call equals
            // directly because the constructor guarantees they are non-null; if another subclass's
            // getter returns null, that comparison is simply false. Only birthday needs the
            // null-aware form.
            return (this.openId.equals(that.getOpenId()))
                    && (this.pointAccount.equals(that.getPointAccount()))
                    && (this.emailAddress.equals(that.getEmailAddress()))
                    && (this.mobileEmail.equals(that.getMobileEmail()))
                    && (this.lastName.equals(that.getLastName()))
                    && (this.firstName.equals(that.getFirstName()))
                    && (this.firstNameKatakana.equals(that.getFirstNameKatakana()))
                    && (this.lastNameKatakana.equals(that.getLastNameKatakana()))
                    && (this.nickname.equals(that.getNickname()))
                    && (this.gender.equals(that.getGender()))
                    && (this.birthday == null ? that.getBirthday() == null : this.birthday.equals(that.getBirthday()))
                    && (this.zip.equals(that.getZip()))
                    && (this.prefecture.equals(that.getPrefecture()))
                    && (this.city.equals(that.getCity()))
                    && (this.street.equals(that.getStreet()))
                    && (this.fullAddress.equals(that.getFullAddress()))
                    && (this.countryCode.equals(that.getCountryCode()))
                    && (this.telephoneNumber.equals(that.getTelephoneNumber()))
                    && (this.mobileNumber.equals(that.getMobileNumber()))
                    && (this.faxNumber.equals(that.getFaxNumber()));
        }
        return false;
    }

    /**
     * Folds the fields in the same order as equals: each step multiplies the running value by
     * 1000003, then XORs in the next field's hash, and int overflow wraps silently. The first step
     * gives 1 * 1000003 = 1000003, then 1000003 ^ openId.hashCode(). Two instances of this class
     * that are equal therefore hash alike.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.openId.hashCode();
        h *= 1000003;
        h ^= this.pointAccount.hashCode();
        h *= 1000003;
        h ^= this.emailAddress.hashCode();
        h *= 1000003;
        h ^= this.mobileEmail.hashCode();
        h *= 1000003;
        h ^= this.lastName.hashCode();
        h *= 1000003;
        h ^= this.firstName.hashCode();
        h *= 1000003;
        h ^= this.firstNameKatakana.hashCode();
        h *= 1000003;
        h ^= this.lastNameKatakana.hashCode();
        h *= 1000003;
        h ^= this.nickname.hashCode();
        h *= 1000003;
        h ^= this.gender.hashCode();
        h *= 1000003;
        // A null birthday contributes 0 instead of calling hashCode on null.
        h ^= (this.birthday == null) ? 0 : this.birthday.hashCode();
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
        h *= 1000003;
        h ^= this.countryCode.hashCode();
        h *= 1000003;
        h ^= this.telephoneNumber.hashCode();
        h *= 1000003;
        h ^= this.mobileNumber.hashCode();
        h *= 1000003;
        h ^= this.faxNumber.hashCode();
        return h;
    }

    /**
     * writeValue tags each value with its type so readValue can restore it without being told the
     * type. The order of these calls is the wire format: it must match the Parcel constructor
     * exactly, or values land in the wrong parameters and fail their casts. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.openId);
        dest.writeValue(this.pointAccount);
        dest.writeValue(this.emailAddress);
        dest.writeValue(this.mobileEmail);
        dest.writeValue(this.lastName);
        dest.writeValue(this.firstName);
        dest.writeValue(this.firstNameKatakana);
        dest.writeValue(this.lastNameKatakana);
        dest.writeValue(this.nickname);
        dest.writeValue(this.gender);
        // A null birthday is written as a null value and comes back as null from readValue.
        dest.writeValue(this.birthday);
        dest.writeValue(this.zip);
        dest.writeValue(this.prefecture);
        dest.writeValue(this.city);
        dest.writeValue(this.street);
        dest.writeValue(this.fullAddress);
        dest.writeValue(this.countryCode);
        dest.writeValue(this.telephoneNumber);
        dest.writeValue(this.mobileNumber);
        dest.writeValue(this.faxNumber);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends GetSafeBulkResult.Builder {
        private final BitSet mbit = new BitSet();

    }

    /**
     * Reads the twenty values in the order writeToParcel wrote them and casts each one to its
     * parameter type. Because they pass through the all-args constructor, a parcel carrying null
     * for a required field throws NullPointerException here instead of producing a half-valid
     * object.
     */
    private AutoParcelGson_GetSafeBulkResult(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (GenderType) in.readValue(CL),
                (LocalDate) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL)
        );
    }

}
