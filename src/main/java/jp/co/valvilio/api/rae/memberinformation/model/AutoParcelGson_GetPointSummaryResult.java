/*
 * Wraps a single required PointSummary, which Gson reads from the JSON key data, as an immutable
 * Parcelable value. equals, hashCode, toString and the parcel form all delegate to that one
 * summary object.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetPointSummaryResult extends GetPointSummaryResult {
    private static final ClassLoader $CLASS_LOADER = AutoParcelGson_GetPointSummaryResult.class.getClassLoader();
    public static final Parcelable.Creator<AutoParcelGson_GetPointSummaryResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetPointSummaryResult>() {
        @Override
        public AutoParcelGson_GetPointSummaryResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetPointSummaryResult(in);
        }

        @Override
        public AutoParcelGson_GetPointSummaryResult[] newArray(int size) {
            return new AutoParcelGson_GetPointSummaryResult[size];
        }
    };
    @SerializedName("data")
    private final PointSummary pointSummary;

    static final class Builder extends GetPointSummaryResult.Builder {
        private final BitSet propertiesSet = new BitSet();

        Builder() {
        }
    }

    @Override
    public final boolean equals(Object $that) {
        if ($that == this) {
            return true;
        }
        if (!($that instanceof GetPointSummaryResult)) {
            return false;
        }
        // Returns true when the other GetPointSummaryResult returns an equal PointSummary, so
        // equality rests entirely on PointSummary.equals.
        return this.pointSummary.equals(((GetPointSummaryResult) $that).getPointSummary());
    }

    private AutoParcelGson_GetPointSummaryResult(PointSummary pointSummary2) {
        if (pointSummary2 == null) {
            throw new NullPointerException("Null pointSummary");
        }
        this.pointSummary = pointSummary2;
    }

    private AutoParcelGson_GetPointSummaryResult(Parcel in) {
        // Casts the object read from the parcel to PointSummary. A null slot then throws in the
        // checking constructor.
        this((PointSummary) in.readValue($CLASS_LOADER));
    }

    @Override
    public PointSummary getPointSummary() {
        return this.pointSummary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // With one field there is no multiply step, only the XOR. For example, a summary whose
        // hashCode is 0 gives 1000003.
        return this.pointSummary.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "GetPointSummaryResult{pointSummary=" + this.pointSummary + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the summary with writeValue, so PointSummary must be a type Parcel can write. The
        // Parcel constructor reads it back with this class's loader so that the summary's class
        // can be found.
        out.writeValue(this.pointSummary);
    }
}
