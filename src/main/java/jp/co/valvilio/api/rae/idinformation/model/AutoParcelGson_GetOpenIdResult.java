/*
 * Immutable Parcelable wrapping a single openId string, which Gson maps from the "openId" key and
 * which is written to and read from an Android parcel as one value. Null is refused at
 * construction, and equality and hashing depend on the string alone.
 */
package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetOpenIdResult extends GetOpenIdResult {
	private static final ClassLoader CL = AutoParcelGson_GetOpenIdResult.class.getClassLoader();

	@SerializedName("openId") private final String openId;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof GetOpenIdResult) {
			GetOpenIdResult that = (GetOpenIdResult) o;
			// Matches any GetOpenIdResult implementation whose getter returns an equal openId.
			return (this.openId.equals(that.getOpenId()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = 1;
		h *= 1000003;
		// The result is 1000003 XOR the string's hash. For "ab" (hash 3105), that gives 1003106.
		h ^= openId.hashCode();
		return h;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		// Writes one tagged string, which the parcel constructor reads back with a single
		// readValue, so the two must stay in step.
		dest.writeValue(this.openId);
	}

	public static final Parcelable.Creator<AutoParcelGson_GetOpenIdResult> CREATOR
			= new Parcelable.Creator<AutoParcelGson_GetOpenIdResult>() {
		@Override
		public AutoParcelGson_GetOpenIdResult createFromParcel(android.os.Parcel in) {
			return new AutoParcelGson_GetOpenIdResult(in);
		}

		@Override
		public AutoParcelGson_GetOpenIdResult[] newArray(int size) {
			return new AutoParcelGson_GetOpenIdResult[size];
		}
	};

	private AutoParcelGson_GetOpenIdResult(
			String openId) {
		// Both the direct path and the parcel path reach this check, so a null openId from either
		// source throws here.
		if (openId == null) {
			throw new NullPointerException("Null openId");
		}
		this.openId = openId;
	}

	private AutoParcelGson_GetOpenIdResult(android.os.Parcel in) {
		this(
				(String) in.readValue(CL)
		);
	}

	@Override
	public String getOpenId() {
		return openId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "GetOpenIdResult{"
				+ "openId=" + openId
				+ "}";
	}

	static final class Builder extends GetOpenIdResult.Builder {
		private final BitSet assignedFields = new BitSet();

	}
}
