/*
 * Immutable Parcelable that holds one easyId string, which Gson fills from the "easyId" JSON key
 * and Android parcels carry as a single value. The constructors throw a NullPointerException for a
 * null id. Equals, hashCode and toString all depend on that one value.
 */
package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetEncryptedEasyIdResult extends GetEncryptedEasyIdResult {
	private static final ClassLoader CL = AutoParcelGson_GetEncryptedEasyIdResult.class.getClassLoader();

	@SerializedName("easyId") private final String easyId;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof GetEncryptedEasyIdResult) {
			GetEncryptedEasyIdResult that = (GetEncryptedEasyIdResult) o;
			// Dereferences easyId directly and relies on the constructor's null check. It matches
			// any GetEncryptedEasyIdResult whose getter returns an equal string.
			return (this.easyId.equals(that.getEasyId()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// For easyId "a" (hash 97), h = 1 * 1000003 = 1000003, then 1000003 ^ 97 = 999970.
		int h = 1;
		h *= 1000003;
		h ^= easyId.hashCode();
		return h;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeValue(this.easyId);
	}

	public static final Parcelable.Creator<AutoParcelGson_GetEncryptedEasyIdResult> CREATOR
			= new Parcelable.Creator<AutoParcelGson_GetEncryptedEasyIdResult>() {
		@Override
		public AutoParcelGson_GetEncryptedEasyIdResult createFromParcel(android.os.Parcel in) {
			return new AutoParcelGson_GetEncryptedEasyIdResult(in);
		}

		@Override
		public AutoParcelGson_GetEncryptedEasyIdResult[] newArray(int size) {
			return new AutoParcelGson_GetEncryptedEasyIdResult[size];
		}
	};

	private AutoParcelGson_GetEncryptedEasyIdResult(
			String easyId) {
		// The parcel constructor delegates here, so a parcel holding null at this position also
		// fails with this exception.
		if (easyId == null) {
			throw new NullPointerException("Null easyId");
		}
		this.easyId = easyId;
	}

	private AutoParcelGson_GetEncryptedEasyIdResult(android.os.Parcel in) {
		this(
				(String) in.readValue(CL)
		);
	}

	@Override
	public String getEasyId() {
		return easyId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "GetEncryptedEasyIdResult{"
				+ "easyId=" + easyId
				+ "}";
	}

	static final class Builder extends GetEncryptedEasyIdResult.Builder {
		private final BitSet assignedFields = new BitSet();

	}
}
