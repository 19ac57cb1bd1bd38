/*
 * Immutable Parcelable implementation of UserProfile that holds twelve member profile values. Gson
 * maps them from JSON keys, and Android parcels carry them between components. The parcel
 * constructor reads the values back in the same order writeToParcel writes them and passes them to
 * the all-values constructor. After that, only the getters, equals, hashCode and toString read
 * them. Every field may be null, and equality and hashing treat null as an ordinary value.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import jp.co.valvilio.api.rae.memberinformation.model.GenderType;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

final class AutoParcelGson_UserProfile extends UserProfile {
	/**
	 * Class loader passed to every readValue call in the parcel constructor so the parcel can
	 * resolve non-string values such as the dates and the gender.
	 */
	private static final ClassLoader CL = AutoParcelGson_UserProfile.class.getClassLoader();

	/**
	 * Gson reads and writes each field under the JSON key in its annotation, and some keys differ
	 * from the field name; for example, "dob" fills birthday.
	 */
	@SerializedName("email") private final String email;
	@SerializedName("lastName") private final String lastName;
	@SerializedName("firstName") private final String firstName;
	@SerializedName("firstNameKana") private final String firstNameKana;
	@SerializedName("lastNameKana") private final String lastNameKana;
	@SerializedName("middleName") private final String middleName;
	@SerializedName("dob") private final LocalDate birthday;
	@SerializedName("gender") private final GenderType gender;
	@SerializedName("nickname") private final String nickname;
	@SerializedName("mobilePhone") private final String mobilePhone;
	@SerializedName("updatedDatetime") private final ZonedDateTime updatedDatetime;
	@SerializedName("registeredDatetime") private final ZonedDateTime registeredDatetime;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Accepts any UserProfile, not only this class, and reads the other object through its
		// getters, so a different implementation with the same values compares equal.
		if (o instanceof UserProfile) {
			UserProfile that = (UserProfile) o;
			// Each pair matches when both sides are null or when equals holds, and all twelve must
			// match; && stops at the first mismatch.
			return (this.email == null ? that.getEmail() == null : this.email.equals(that.getEmail()))
					&& (this.lastName == null ? that.getLastName() == null : this.lastName.equals(that.getLastName()))
					&& (this.firstName == null ? that.getFirstName() == null : this.firstName.equals(that.getFirstName()))
					&& (this.firstNameKana == null ? that.getFirstNameKana() == null : this.firstNameKana.equals(that.getFirstNameKana()))
					&& (this.lastNameKana == null ? that.getLastNameKana() == null : this.lastNameKana.equals(that.getLastNameKana()))
					&& (this.middleName == null ? that.getMiddleName() == null : this.middleName.equals(that.getMiddleName()))
					&& (this.birthday == null ? that.getBirthday() == null : this.birthday.equals(that.getBirthday()))
					&& (this.gender == null ? that.getGender() == null : this.gender.equals(that.getGender()))
					&& (this.nickname == null ? that.getNickname() == null : this.nickname.equals(that.getNickname()))
					&& (this.mobilePhone == null ? that.getMobilePhone() == null : this.mobilePhone.equals(that.getMobilePhone()))
					&& (this.updatedDatetime == null ? that.getUpdatedDatetime() == null : this.updatedDatetime.equals(that.getUpdatedDatetime()))
					&& (this.registeredDatetime == null ? that.getRegisteredDatetime() == null : this.registeredDatetime.equals(that.getRegisteredDatetime()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash,
		// with null counting as 0 and int overflow wrapping. If only email is set, to "a" (hash
		// 97), the first step gives 1000003 ^ 97 = 999970, and later steps only multiply and XOR
		// 0.
		int h = 1;
		h *= 1000003;
		h ^= (email == null) ? 0 : email.hashCode();
		h *= 1000003;
		h ^= (lastName == null) ? 0 : lastName.hashCode();
		h *= 1000003;
		h ^= (firstName == null) ? 0 : firstName.hashCode();
		h *= 1000003;
		h ^= (firstNameKana == null) ? 0 : firstNameKana.hashCode();
		h *= 1000003;
		h ^= (lastNameKana == null) ? 0 : lastNameKana.hashCode();
		h *= 1000003;
		h ^= (middleName == null) ? 0 : middleName.hashCode();
		h *= 1000003;
		h ^= (birthday == null) ? 0 : birthday.hashCode();
		h *= 1000003;
		h ^= (gender == null) ? 0 : gender.hashCode();
		h *= 1000003;
		h ^= (nickname == null) ? 0 : nickname.hashCode();
		h *= 1000003;
		h ^= (mobilePhone == null) ? 0 : mobilePhone.hashCode();
		h *= 1000003;
		h ^= (updatedDatetime == null) ? 0 : updatedDatetime.hashCode();
		h *= 1000003;
		h ^= (registeredDatetime == null) ? 0 : registeredDatetime.hashCode();
		return h;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		// writeValue tags each value with its type and allows null. The parcel constructor must
		// read the values in exactly this order, so adding, removing or reordering a field means
		// changing both places.
		dest.writeValue(this.email);
		dest.writeValue(this.lastName);
		dest.writeValue(this.firstName);
		dest.writeValue(this.firstNameKana);
		dest.writeValue(this.lastNameKana);
		dest.writeValue(this.middleName);
		dest.writeValue(this.birthday);
		dest.writeValue(this.gender);
		dest.writeValue(this.nickname);
		dest.writeValue(this.mobilePhone);
		dest.writeValue(this.updatedDatetime);
		dest.writeValue(this.registeredDatetime);
	}

	/**
	 * Android rebuilds parcelled instances through this public static CREATOR field; newArray only
	 * allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<AutoParcelGson_UserProfile> CREATOR
			= new Parcelable.Creator<AutoParcelGson_UserProfile>() {
		@Override
		public AutoParcelGson_UserProfile createFromParcel(android.os.Parcel in) {
			return new AutoParcelGson_UserProfile(in);
		}

		@Override
		public AutoParcelGson_UserProfile[] newArray(int size) {
			return new AutoParcelGson_UserProfile[size];
		}
	};

	/**
	 * Stores each argument unchecked, so any value may be null. Parameter names differ from field
	 * names, and the assignments map, for example, sex to gender and phoneNumber to mobilePhone.
	 */
	private AutoParcelGson_UserProfile(
			String email,
			String lastName,
			String firstName,
			String firstNameKatakana,
			String lastNameKatakana,
			String middleName,
			LocalDate birthday,
			GenderType sex,
			String nickname,
			String phoneNumber,
			ZonedDateTime lastUpdateDateTime,
			ZonedDateTime registerDateTime) {
		this.email = email;
		this.lastName = lastName;
		this.firstName = firstName;
		this.firstNameKana = firstNameKatakana;
		this.lastNameKana = lastNameKatakana;
		this.middleName = middleName;
		this.birthday = birthday;
		this.gender = sex;
		this.nickname = nickname;
		this.mobilePhone = phoneNumber;
		this.updatedDatetime = lastUpdateDateTime;
		this.registeredDatetime = registerDateTime;
	}

	private AutoParcelGson_UserProfile(android.os.Parcel in) {
		// Java evaluates these arguments left to right, so the twelve readValue calls consume the
		// parcel in the order writeToParcel wrote it. Each cast must match the type written at
		// that position, or a ClassCastException is thrown.
		this(
				(String) in.readValue(CL),
				(String) in.readValue(CL),
				(String) in.readValue(CL),
				(String) in.readValue(CL),
				(String) in.readValue(CL),
				(String) in.readValue(CL),
				(LocalDate) in.readValue(CL),
				(GenderType) in.readValue(CL),
				(String) in.readValue(CL),
				(String) in.readValue(CL),
				(ZonedDateTime) in.readValue(CL),
				(ZonedDateTime) in.readValue(CL));
	}

	@Override
	public LocalDate getBirthday() {
		return birthday;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getFirstNameKana() {
		return firstNameKana;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public GenderType getGender() {
		return gender;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public String getLastNameKana() {
		return lastNameKana;
	}

	@Override
	public String getMiddleName() {
		return middleName;
	}

	@Override
	public String getMobilePhone() {
		return mobilePhone;
	}

	@Override
	public String getNickname() {
		return nickname;
	}

	@Override
	public ZonedDateTime getRegisteredDatetime() {
		return registeredDatetime;
	}

	@Override
	public ZonedDateTime getUpdatedDatetime() {
		return updatedDatetime;
	}

	@Override
	public String toString() {
		// Some labels differ from the field names and JSON keys, such as emailAddress for email
		// and firstNameKatakana for firstNameKana; null values print as "null".
		return "UserProfile{"
				+ "emailAddress=" + email
				+ ", "
				+ "lastName=" + lastName
				+ ", "
				+ "firstName=" + firstName
				+ ", "
				+ "firstNameKatakana=" + firstNameKana
				+ ", "
				+ "lastNameKatakana=" + lastNameKana
				+ ", "
				+ "middleName=" + middleName
				+ ", "
				+ "birthday=" + birthday
				+ ", "
				+ "gender=" + gender
				+ ", "
				+ "nickname=" + nickname
				+ ", "
				+ "mobilePhone=" + mobilePhone
				+ ", "
				+ "updatedDateTime=" + updatedDatetime
				+ ", "
				+ "registeredDateTime=" + registeredDatetime
				+ "}";
	}

	static final class Builder extends UserProfile.ProfileBuilder {
		private final BitSet assignedFields = new BitSet();

	}
}
