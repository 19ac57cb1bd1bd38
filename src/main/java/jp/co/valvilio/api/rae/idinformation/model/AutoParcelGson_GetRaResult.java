/*
 * Immutable Parcelable carrying one ra string, which Gson fills from the "ra" key and Android
 * parcels pass as a single value. The constructor rejects null, and equals, hashCode and toString
 * use only that value.
 */
package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetRaResult extends GetRaResult {
	private static final ClassLoader CL = AutoParcelGson_GetRaResult.class.getClassLoader();

	@SerializedName("ra") private final String ra;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof GetRaResult) {
			GetRaResult that = (GetRaResult) o;
			// Compares against any GetRaResult through getRa. A null from the other object's
			// getter gives false rather than an exception, because String.equals(null) returns
			// false.
			return (this.ra.equals(that.getRa()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = 1;
		h *= 1000003;
		h ^= ra.hashCode();
		return h;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeValue(this.ra);
	}

	/**
	 * Android uses this CREATOR to rebuild instances from a parcel through the private parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<AutoParcelGson_GetRaResult> CREATOR
			= new Parcelable.Creator<AutoParcelGson_GetRaResult>() {
		@Override
		public AutoParcelGson_GetRaResult createFromParcel(android.os.Parcel in) {
			return new AutoParcelGson_GetRaResult(in);
		}

		@Override
		public AutoParcelGson_GetRaResult[] newArray(int size) {
			return new AutoParcelGson_GetRaResult[size];
		}
	};

	private AutoParcelGson_GetRaResult(
			String ra) {
		// Direct construction and parcel reads both pass through this check, so a parcel with null
		// here throws a NullPointerException.
		if (ra == null) {
			throw new NullPointerException("Null ra");
		}
		this.ra = ra;
	}

	private AutoParcelGson_GetRaResult(android.os.Parcel in) {
		this(
				(String) in.readValue(CL)
		);
	}

	@Override
	public String getRa() {
		return ra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "GetRaResult{"
				+ "ra=" + ra
				+ "}";
	}

	static final class Builder extends GetRaResult.Builder {
		private final BitSet assignedFields = new BitSet();

	}
}
