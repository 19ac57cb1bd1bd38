/*
 * Holds the result of a limited-time point query as an immutable value: a required list of
 * TermPointInfo, an int total and a boolean flag. Gson fills the fields from the JSON keys named
 * in the SerializedName annotations, and Android passes the object between components as a
 * Parcelable. writeToParcel writes the three values in order, and CREATOR rebuilds an instance
 * through the Parcel constructor, which reads them back in the same order and passes them to the
 * checking constructor. equals and hashCode cover all three values and reach the other object
 * through the GetLimitedTimePointResult getters.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.List;

final class AutoParcelGson_GetLimitedTimePointResult extends GetLimitedTimePointResult {
    @SerializedName("termPointInfo")
    private final List<TermPointInfo> termPointInfo;
    @SerializedName("termPointTotal")
    private final int termPointTotal;
    @SerializedName("truncated")
    private final boolean truncated;

    @Override
    public final boolean equals(Object $that) {
        boolean z = true;
        if ($that == this) {
            return true;
        }
        if (!($that instanceof GetLimitedTimePointResult)) {
            return false;
        }
        GetLimitedTimePointResult x = (GetLimitedTimePointResult) $that;
        // Compares the fields with the other object's getters, so any GetLimitedTimePointResult
        // with the same list, total and flag is equal, not only instances of this class;
        // List.equals checks the elements pairwise in order.
        if (this.termPointInfo.equals(x.getTermPoints()) && this.termPointTotal == x.getTotalLimitedPoints() && this.truncated == x.hasExpiringPoints()) {
            return z;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields together with the 1000003 multiplier. The boolean adds 1231 for true
        // and 1237 for false, the same values Boolean.hashCode uses, so objects that are equal
        // under equals get the same hash.
        return ((((this.termPointInfo.hashCode() ^ 1000003) * 1000003) ^ this.termPointTotal) * 1000003) ^ (this.truncated ? 1231 : 1237);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The list goes through writeValue, so every TermPointInfo element must be a type Parcel
        // can write; otherwise the call throws a RuntimeException.
        out.writeValue(this.termPointInfo);
        out.writeValue(Integer.valueOf(this.termPointTotal));
        out.writeValue(Boolean.valueOf(this.truncated));
    }

    private AutoParcelGson_GetLimitedTimePointResult(List<TermPointInfo> termPointInfo2, int termPointTotal2, boolean truncated2) {
        if (termPointInfo2 == null) {
            throw new NullPointerException("Null termPointInfo");
        }
        this.termPointInfo = termPointInfo2;
        this.termPointTotal = termPointTotal2;
        this.truncated = truncated2;
    }

    /**
     * Passed to readValue so Parcel can load the classes of the values it reads, such as the list
     * elements, through this class's loader.
     */
    private static final ClassLoader $CLASS_LOADER = AutoParcelGson_GetLimitedTimePointResult.class.getClassLoader();
    private AutoParcelGson_GetLimitedTimePointResult(Parcel in) {
        // Reads the values in the order writeToParcel wrote them. The Integer and Boolean are
        // unboxed into the int and boolean parameters, so a null in either slot throws
        // NullPointerException.
        this((java.util.List<jp.co.valvilio.api.rae.memberinformation.model.TermPointInfo>)in.readValue($CLASS_LOADER),(Integer)in.readValue($CLASS_LOADER),(Boolean)in.readValue($CLASS_LOADER));
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, so the name
     * must stay. createFromParcel delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<AutoParcelGson_GetLimitedTimePointResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetLimitedTimePointResult>() {
        @Override
        public AutoParcelGson_GetLimitedTimePointResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetLimitedTimePointResult(in);
        }

        @Override
        public AutoParcelGson_GetLimitedTimePointResult[] newArray(int size) {
            return new AutoParcelGson_GetLimitedTimePointResult[size];
        }
    };

    @Override
    public List<TermPointInfo> getTermPoints() {
        return this.termPointInfo;
    }

    @Override
    public int getTotalLimitedPoints() {
        return this.termPointTotal;
    }

    @Override
    public boolean hasExpiringPoints() {
        return this.truncated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "GetLimitedTimePointResult{termPointInfo=" + this.termPointInfo + ", termPointTotal=" + this.termPointTotal + ", truncated=" + this.truncated + "}";
    }

    static final class Builder extends GetLimitedTimePointResult.Builder {
        private final BitSet propertiesSet = new BitSet();

        Builder() {
        }
    }
}
