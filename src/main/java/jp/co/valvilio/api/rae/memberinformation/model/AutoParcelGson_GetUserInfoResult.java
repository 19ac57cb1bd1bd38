/*
 * Immutable user profile holding a numeric easyId plus identifiers, contact addresses, names,
 * gender, an optional birthday, postal address and three phone numbers. Gson binds it from the
 * JSON keys in the @SerializedName annotations, and Android can move it between components as a
 * Parcelable. The all-args constructor rejects null for every reference field except birthday.
 * writeToParcel and the Parcel constructor share one fixed field order, and unparceling goes back
 * through the checking constructor. equals and hashCode use all nineteen fields.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.LocalDate;

/**
 * Concrete implementation of the abstract GetUserInfoResult; its class and constructors are not
 * public.
 */
final class AutoParcelGson_GetUserInfoResult extends GetUserInfoResult {

    /**
     * Android locates this field by name. createFromParcel delegates to the private Parcel
     * constructor, and newArray allocates an empty typed array.
     */
    public static final Parcelable.Creator<AutoParcelGson_GetUserInfoResult> CREATOR
            = new Parcelable.Creator<AutoParcelGson_GetUserInfoResult>() {
        @Override
        public AutoParcelGson_GetUserInfoResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetUserInfoResult(in);
        }

        @Override
        public AutoParcelGson_GetUserInfoResult[] newArray(int size) {
            return new AutoParcelGson_GetUserInfoResult[size];
        }
    };

    /**
     * Passed to every readValue call so that classes named in the parcel are resolved with this
     * model's class loader.
     */
    private static final ClassLoader CL = AutoParcelGson_GetUserInfoResult.class.getClassLoader();

    /**
     * A primitive long, so it can never be null and needs no check. If its JSON key is absent, the
     * field keeps the value that Gson leaves in a primitive, which is 0 unless set otherwise.
     */
    @SerializedName("easyId")
    private final long easyId;
    @SerializedName("openId")
    private final String openId;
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
    /**
     * JSON keys differ from field names in places: "sex" fills gender, "nickName" fills nickname,
     * "keitai" fills mobileNumber and "tel" fills telephoneNumber. Changing an annotation string
     * changes the JSON key that is read.
     */
    @SerializedName("nickName")
    private final String nickname;
    @SerializedName("sex")
    private final GenderType gender;
    /**
     * The only reference field allowed to be null; equals, hashCode and parceling each handle that
     * case.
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
    @SerializedName("tel")
    private final String telephoneNumber;
    @SerializedName("keitai")
    private final String mobileNumber;
    @SerializedName("fax")
    private final String faxNumber;

    /**
     * Validates reference arguments in parameter order and throws NullPointerException naming the
     * first null one. easyId is assigned without any check, and birthday is assigned without a
     * null check.
     */
    private AutoParcelGson_GetUserInfoResult(
            long easyId,
            String openId,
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
            String telephoneNumber,
            String mobileNumber,
            String faxNumber) {
        this.easyId = easyId;
        if (openId == null) {
            throw new NullPointerException("Null openId");
        }
        this.openId = openId;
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
    public long getEasyId() {
        return easyId;
    }

    @Override
    public String getOpenId() {
        return openId;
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
     * Prints every field in declaration order. The birthday label is "birthDay", and a null
     * birthday prints as "null".
     */
    @Override
    public String toString() {
        return "GetUserInfoResult{"
                + "easyId=" + easyId
                + ", "
                + "openId=" + openId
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
                + "telephoneNumber=" + telephoneNumber
                + ", "
                + "mobileNumber=" + mobileNumber
                + ", "
                + "faxNumber=" + faxNumber
                + "}";
    }

    /**
     * Any GetUserInfoResult may compare equal, since the other object is read only through its
     * getters.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GetUserInfoResult) {
            GetUserInfoResult that = (GetUserInfoResult) o;
            // easyId is compared with == as a primitive. The && chain stops at the first
            // difference. Only birthday uses the null-aware form, because the constructor rules
            // out null everywhere else.
            return (this.easyId == that.getEasyId())
                    && (this.openId.equals(that.getOpenId()))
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
                    && (this.telephoneNumber.equals(that.getTelephoneNumber()))
                    && (this.mobileNumber.equals(that.getMobileNumber()))
                    && (this.faxNumber.equals(that.getFaxNumber()));
        }
        return false;
    }

    /**
     * Same multiply-by-1000003-then-XOR fold as equals' field order, starting from 1. Overflow
     * wraps in int arithmetic, so only the low 32 bits of each product survive.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Folds the long into 32 bits by XORing its high half into its low half. The compound ^=
        // then narrows the result back to int, dropping the upper bits. Example: easyId 4294967297
        // (0x100000001) gives 0x100000001 ^ 0x1 = 0x100000000, whose low 32 bits are 0, so this id
        // contributes nothing. An easyId of 0 contributes nothing either.
        h ^= (this.easyId ^ (this.easyId >>> 32));
        h *= 1000003;
        h ^= this.openId.hashCode();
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
        // A null birthday contributes 0.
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
        h ^= this.telephoneNumber.hashCode();
        h *= 1000003;
        h ^= this.mobileNumber.hashCode();
        h *= 1000003;
        h ^= this.faxNumber.hashCode();
        return h;
    }

    /**
     * The write order here is the parcel format. The Parcel constructor must read in exactly this
     * order, starting with easyId, or the casts there fail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The primitive long is boxed to Long for writeValue, and the Parcel constructor casts it
        // back to Long.
        dest.writeValue(this.easyId);
        dest.writeValue(this.openId);
        dest.writeValue(this.emailAddress);
        dest.writeValue(this.mobileEmail);
        dest.writeValue(this.lastName);
        dest.writeValue(this.firstName);
        dest.writeValue(this.firstNameKatakana);
        dest.writeValue(this.lastNameKatakana);
        dest.writeValue(this.nickname);
        dest.writeValue(this.gender);
        dest.writeValue(this.birthday);
        dest.writeValue(this.zip);
        dest.writeValue(this.prefecture);
        dest.writeValue(this.city);
        dest.writeValue(this.street);
        dest.writeValue(this.fullAddress);
        dest.writeValue(this.telephoneNumber);
        dest.writeValue(this.mobileNumber);
        dest.writeValue(this.faxNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends GetUserInfoResult.Builder {
        private final BitSet mbit = new BitSet();

    }

    /**
     * Reads the nineteen values in write order. The first is cast to Long and auto-unboxed into
     * the long parameter. Going through the main constructor re-applies the null checks to every
     * reference field except birthday.
     */
    private AutoParcelGson_GetUserInfoResult(Parcel in) {
        this(
                (Long) in.readValue(CL),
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
                (String) in.readValue(CL)
        );
    }

}
