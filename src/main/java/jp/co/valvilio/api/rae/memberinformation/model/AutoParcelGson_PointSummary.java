/*
 * Models an account's point summary, mapped from the JSON keys on each field and carried across
 * Android Parcels. It holds an account number, several point counts, a nested
 * LimitedTimePointDetails, a cash figure, a usable count and the response time. Every path to an
 * instance runs through the all-argument constructor, including the Parcel constructor that
 * CREATOR calls, so the non-null rule for the account number and the details object also holds for
 * unparceled copies. writeToParcel and the Parcel constructor must list the ten values in the same
 * order. equals and hashCode rely on those two fields being non-null and treat only the response
 * time as nullable.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.Objects;

import org.threeten.bp.ZonedDateTime;

final class AutoParcelGson_PointSummary extends PointSummary {

    @SerializedName("account_number")
    private final String accountNumber;
    @SerializedName("total_point")
    private final int totalPoints;
    @SerializedName("rakuten_super_point")
    private final int rakutenSuperPoints;
    @SerializedName("in_fixed_std_point")
    private final int fixedPoints;
    @SerializedName("in_unfixed_std_point")
    private final int pendingPoints;
    @SerializedName("in_term_point")
    private final int limitedTimePoints;
    @SerializedName("term_point_details")
    private final LimitedTimePointDetails limitedTimePointDetails;
    @SerializedName("rakuten_cash")
    private final int rakutenCash;
    @SerializedName("sec_able_point")
    private final int useablePoints;
    @SerializedName("res_time")
    private final ZonedDateTime responseDateTime;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PointSummary) {
            PointSummary other = (PointSummary) obj;
            // accountNumber and limitedTimePointDetails are dereferenced without null checks
            // because the constructor rejects null for both; only responseDateTime gets the
            // null-safe comparison. Values are read through getters, so any PointSummary with
            // equal values matches.
            return (accountNumber.equals(other.getAccountNumber()))
                    && (totalPoints == other.getTotalPoints())
                    && (rakutenSuperPoints == other.getRakutenSuperPoints())
                    && (fixedPoints == other.getFixedPoints())
                    && (pendingPoints == other.getPendingPoints())
                    && (limitedTimePoints == other.getLimitedTimePoints())
                    && (limitedTimePointDetails.equals(other.getLimitedTimePointDetails()))
                    && (rakutenCash == other.getRakutenCash())
                    && (useablePoints == other.getUseablePoints())
                    && ((responseDateTime == null) ? (other.getResponseDateTime() == null) : responseDateTime.equals(other.getResponseDateTime()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field folds in as h = (h * 1000003) ^ value, and int overflow wraps. A null
        // responseDateTime contributes 0, which matches equals treating two null times as equal.
        // Example: from h = 1, the first multiply gives 1000003, XOR with an account hash of 0
        // leaves 1000003, and the next multiply wraps.
        int h = 1;
        h *= 1000003;
        h ^= accountNumber.hashCode();
        h *= 1000003;
        h ^= totalPoints;
        h *= 1000003;
        h ^= rakutenSuperPoints;
        h *= 1000003;
        h ^= fixedPoints;
        h *= 1000003;
        h ^= pendingPoints;
        h *= 1000003;
        h ^= limitedTimePoints;
        h *= 1000003;
        h ^= limitedTimePointDetails.hashCode();
        h *= 1000003;
        h ^= rakutenCash;
        h *= 1000003;
        h ^= useablePoints;
        h *= 1000003;
        h ^= (responseDateTime == null) ? 0 : responseDateTime.hashCode();
        return h;
    }

    private AutoParcelGson_PointSummary(
            String accountNumber,
            int totalPoints,
            int rakutenSuperPoints,
            int fixedPoints,
            int pendingPoints,
            int limitedTimePoints,
            LimitedTimePointDetails limitedTimePointDetails,
            int rakutenCash,
            int useablePoints,
            ZonedDateTime responseDateTime) {
        // A null account number fails here with NullPointerException, which also aborts
        // unparceling when the parcel holds null in that slot.
        Objects.requireNonNull(accountNumber, "Null accountNumber");
        this.accountNumber = accountNumber;
        this.totalPoints = totalPoints;
        this.rakutenSuperPoints = rakutenSuperPoints;
        this.fixedPoints = fixedPoints;
        this.pendingPoints = pendingPoints;
        this.limitedTimePoints = limitedTimePoints;
        Objects.requireNonNull(limitedTimePointDetails, "Null limitedTimePointDetails");
        this.limitedTimePointDetails = limitedTimePointDetails;
        this.rakutenCash = rakutenCash;
        this.useablePoints = useablePoints;
        // responseDateTime is the only object field accepted as null.
        this.responseDateTime = responseDateTime;
    }

    static final class Builder extends PointSummary.Builder {
        private final BitSet set$ = new BitSet();

    }

    /**
     * Reads the ten values in writeToParcel's order and hands them to the checked constructor.
     * Each Integer is unboxed to int, so a null in any integer slot throws NullPointerException. A
     * mismatched order would either fail a cast with ClassCastException or silently swap values of
     * the same type.
     */
    private AutoParcelGson_PointSummary(Parcel in) {
        this(
                (String) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (LimitedTimePointDetails) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (ZonedDateTime) in.readValue(CL));
    }


    /**
     * CREATOR is the static field the Android Parcelable contract looks up to rebuild instances;
     * newArray only sizes an empty array.
     */
    public static final Creator<AutoParcelGson_PointSummary> CREATOR = new Creator<AutoParcelGson_PointSummary>() {
        @Override
        public AutoParcelGson_PointSummary createFromParcel(Parcel source) {
            return new AutoParcelGson_PointSummary(source);
        }

        @Override
        public AutoParcelGson_PointSummary[] newArray(int size) {
            return new AutoParcelGson_PointSummary[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue boxes each int to Integer and records a type tag with it, so readValue can
        // return the matching object.
        parcel.writeValue(accountNumber);
        parcel.writeValue(totalPoints);
        parcel.writeValue(rakutenSuperPoints);
        parcel.writeValue(fixedPoints);
        parcel.writeValue(pendingPoints);
        parcel.writeValue(limitedTimePoints);
        parcel.writeValue(limitedTimePointDetails);
        parcel.writeValue(rakutenCash);
        parcel.writeValue(useablePoints);
        parcel.writeValue(responseDateTime);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public int getFixedPoints() {
        return fixedPoints;
    }

    @Override
    public LimitedTimePointDetails getLimitedTimePointDetails() {
        return limitedTimePointDetails;
    }

    @Override
    public int getLimitedTimePoints() {
        return limitedTimePoints;
    }

    @Override
    public int getPendingPoints() {
        return pendingPoints;
    }

    @Override
    public int getRakutenCash() {
        return rakutenCash;
    }

    @Override
    public int getRakutenSuperPoints() {
        return rakutenSuperPoints;
    }

    @Override
    public ZonedDateTime getResponseDateTime() {
        return responseDateTime;
    }

    @Override
    public int getTotalPoints() {
        return totalPoints;
    }

    @Override
    public int getUseablePoints() {
        return useablePoints;
    }

    @Override
    public String toString() {
        return "PointSummary{accountNumber=" + accountNumber + ", totalPoints=" + totalPoints + ", rakutenSuperPoints="
                + rakutenSuperPoints + ", fixedPoints=" + fixedPoints + ", pendingPoints=" + pendingPoints
                + ", limitedTimePoints=" + limitedTimePoints + ", limitedTimePointDetails=" + limitedTimePointDetails
                + ", rakutenCash=" + rakutenCash + ", useablePoints=" + useablePoints + ", responseDateTime="
                + responseDateTime + "}";
    }

    /**
     * This class loader is passed to every readValue so that the nested LimitedTimePointDetails
     * Parcelable can be resolved when reading.
     */
    private static final ClassLoader CL = AutoParcelGson_PointSummary.class.getClassLoader();
}
