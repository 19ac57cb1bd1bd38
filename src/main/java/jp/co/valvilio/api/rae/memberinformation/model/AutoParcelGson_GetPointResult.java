/*
 * Holds a member's point balances as an immutable value: five int counters and a required
 * RankType, which Gson fills from the cash, fixedPoint, futurePoint, limitedPoint, rank and
 * temporaryPoint keys. The getters expose the fields under other names. equals, hashCode,
 * writeToParcel, the Parcel constructor and the checking constructor all take the fields in one
 * order: fixedPoint, temporaryPoint, futurePoint, limitedPoint, rank, cash. A Parcel round trip
 * relies on that order.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetPointResult extends GetPointResult {
    private static final ClassLoader $CLASS_LOADER = AutoParcelGson_GetPointResult.class.getClassLoader();
    public static final Parcelable.Creator<AutoParcelGson_GetPointResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetPointResult>() {
        @Override
        public AutoParcelGson_GetPointResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetPointResult(in);
        }

        @Override
        public AutoParcelGson_GetPointResult[] newArray(int size) {
            return new AutoParcelGson_GetPointResult[size];
        }
    };
    @SerializedName("cash")
    private final int cash;
    @SerializedName("fixedPoint")
    private final int fixedPoint;
    @SerializedName("futurePoint")
    private final int futurePoint;
    @SerializedName("limitedPoint")
    private final int limitedPoint;
    @SerializedName("rank")
    private final RankType rank;
    @SerializedName("temporaryPoint")
    private final int temporaryPoint;

    static final class Builder extends GetPointResult.Builder {
        private final BitSet propertiesSet = new BitSet();

        Builder() {
        }
    }

    @Override
    public final boolean equals(Object $that) {
        boolean z = true;
        if ($that == this) {
            return true;
        }
        if (!($that instanceof GetPointResult)) {
            return false;
        }
        GetPointResult x = (GetPointResult) $that;
        // Compares each field with the getter that returns it in this class: fixedPoint with
        // getTotalPoints, temporaryPoint with getRakutenSuperPoints, futurePoint with
        // getFixedPoints, limitedPoint with getRakutenCashPoints, rank with getRank and cash with
        // getPendingPoints. The first mismatch returns false.
        if (this.fixedPoint != x.getTotalPoints() || this.temporaryPoint != x.getRakutenSuperPoints() || this.futurePoint != x.getFixedPoints() || this.limitedPoint != x.getRakutenCashPoints() || !this.rank.equals(x.getRank()) || this.cash != x.getPendingPoints()) {
            return false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        // Uses the int fields directly and rank through its own hashCode, in the same field order
        // as equals, with 1000003 between the steps.
        return ((((((((((this.fixedPoint ^ 1000003) * 1000003) ^ this.temporaryPoint) * 1000003) ^ this.futurePoint) * 1000003) ^ this.limitedPoint) * 1000003) ^ this.rank.hashCode()) * 1000003) ^ this.cash;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(Integer.valueOf(this.fixedPoint));
        out.writeValue(Integer.valueOf(this.temporaryPoint));
        out.writeValue(Integer.valueOf(this.futurePoint));
        out.writeValue(Integer.valueOf(this.limitedPoint));
        // rank goes through writeValue as an object, so RankType must be a type Parcel can write,
        // such as Parcelable or Serializable. The ints are boxed to Integer for the same call.
        out.writeValue(this.rank);
        out.writeValue(Integer.valueOf(this.cash));
    }

    /**
     * Only rank is checked for null. The int fields take any value, including zero and negative
     * numbers.
     */
    private AutoParcelGson_GetPointResult(int fixedPoint2, int temporaryPoint2, int futurePoint2, int limitedPoint2, RankType rank2, int cash2) {
        this.fixedPoint = fixedPoint2;
        this.temporaryPoint = temporaryPoint2;
        this.futurePoint = futurePoint2;
        this.limitedPoint = limitedPoint2;
        if (rank2 == null) {
            throw new NullPointerException("Null rank");
        }
        this.rank = rank2;
        this.cash = cash2;
    }

    private AutoParcelGson_GetPointResult(Parcel in) {
        // Each Integer is unboxed with intValue, so a null in an int slot throws
        // NullPointerException before the constructor runs. rank is cast by position, so the slot
        // order must match writeToParcel.
        this(((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), (RankType) in.readValue($CLASS_LOADER), ((Integer) in.readValue($CLASS_LOADER)).intValue());
    }

    @Override
    public int getTotalPoints() {
        return this.fixedPoint;
    }

    @Override
    public int getFixedPoints() {
        return this.futurePoint;
    }

    @Override
    public int getRakutenCashPoints() {
        return this.limitedPoint;
    }

    @Override
    @Deprecated
    public int getRakutenSuperPoints() {
        return this.temporaryPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getPendingPoints() {
        return this.cash;
    }

    @Override
    public RankType getRank() {
        return this.rank;
    }

    @Override
    public String toString() {
        return "GetPointResult{fixedPoints=" + this.fixedPoint + ", pendingPoints=" + this.temporaryPoint + ", futurePoints=" + this.futurePoint + ", limitedTimePoints=" + this.limitedPoint + ", rank=" + this.rank + ", memberCash=" + this.cash + "}";
    }
}
