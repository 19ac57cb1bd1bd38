/*
 * Holds a member's rank status as an immutable value of thirteen properties: three required
 * RankType values (current, next-month and higher rank), two gauge counters, six thresholds, a
 * card flag and a month count. Gson maps them from the snake_case keys in the SerializedName
 * annotations, and the getters expose them under other names, which equals relies on.
 * writeToParcel, the Parcel constructor and the thirteen-argument constructor share one order, so
 * a property that is added or moved must take the same position in all three, and in equals and
 * hashCode too.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetRankResult extends GetRankResult {
    private static final ClassLoader $CLASS_LOADER = AutoParcelGson_GetRankResult.class.getClassLoader();
    public static final Parcelable.Creator<AutoParcelGson_GetRankResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetRankResult>() {
        @Override
        public AutoParcelGson_GetRankResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetRankResult(in);
        }

        @Override
        public AutoParcelGson_GetRankResult[] newArray(int size) {
            return new AutoParcelGson_GetRankResult[size];
        }
    };
    @SerializedName("rank_id")
    private final RankType currentRank;
    @SerializedName("card_status")
    private final boolean hasMemberCard;
    /**
     * Keys starting with c_ go to the purchase fields and keys starting with p_ go to the point
     * fields; the threshold keys follow the same pattern.
     */
    @SerializedName("c_gauge")
    private final int gaugePurchases;
    @SerializedName("p_gauge")
    private final int gaugePoints;
    @SerializedName("higher_rank_id")
    private final RankType higherRank;
    @SerializedName("keep_months")
    private final int monthsInCurrentRank;
    @SerializedName("next_month_rank_id")
    private final RankType nextMonthRank;
    /**
     * The three purchase thresholds and the three point thresholds pair up by target: next, higher
     * and retain. The retain keys are stored in the ...ForCurrentRank fields.
     */
    @SerializedName("c_higher_threshold")
    private final int thresholdPurchasesForHigherRank;
    @SerializedName("c_next_threshold")
    private final int thresholdPurchasesForNextRank;
    @SerializedName("c_retain_threshold")
    private final int thresholdPurchasesForCurrentRank;
    @SerializedName("p_higher_threshold")
    private final int thresholdPointsForHigherRank;
    @SerializedName("p_next_threshold")
    private final int thresholdPointsForNextRank;
    @SerializedName("p_retain_threshold")
    private final int thresholdPointsForCurrentRank;

    static final class Builder extends GetRankResult.Builder {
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
        if (!($that instanceof GetRankResult)) {
            return false;
        }
        GetRankResult x = (GetRankResult) $that;
        // Compares each field with the getter that returns it in this class: nextMonthRank with
        // getPreviousRank, higherRank with getNextRank, gaugePoints with getPointsToNextRank,
        // gaugePurchases with getCurrentPoints. The next, higher and current point thresholds go
        // with getRankLevel, getTotalYearPoints and getYearlyPoints, and the matching purchase
        // thresholds with getRankPeriod, getDaysLeft and getPromotionPoints. hasMemberCard goes
        // with isPromoted and monthsInCurrentRank with getRemainingDays. The first mismatch
        // returns false.
        if (!this.currentRank.equals(x.getCurrentRank()) || !this.nextMonthRank.equals(x.getPreviousRank()) || !this.higherRank.equals(x.getNextRank()) || this.gaugePoints != x.getPointsToNextRank() || this.gaugePurchases != x.getCurrentPoints() || this.thresholdPointsForNextRank != x.getRankLevel() || this.thresholdPurchasesForNextRank != x.getRankPeriod() || this.thresholdPointsForHigherRank != x.getTotalYearPoints() || this.thresholdPurchasesForHigherRank != x.getDaysLeft() || this.thresholdPointsForCurrentRank != x.getYearlyPoints() || this.thresholdPurchasesForCurrentRank != x.getPromotionPoints() || this.hasMemberCard != x.isPromoted() || this.monthsInCurrentRank != x.getRemainingDays()) {
            return false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        // Follows the same order as equals, with 1000003 between each of the thirteen steps.
        // hasMemberCard adds 1231 or 1237, as Boolean.hashCode does, and int overflow wraps
        // around, which does no harm in a hash.
        return ((((((((((((((((((((((((this.currentRank.hashCode() ^ 1000003) * 1000003) ^ this.nextMonthRank.hashCode()) * 1000003) ^ this.higherRank.hashCode()) * 1000003) ^ this.gaugePoints) * 1000003) ^ this.gaugePurchases) * 1000003) ^ this.thresholdPointsForNextRank) * 1000003) ^ this.thresholdPurchasesForNextRank) * 1000003) ^ this.thresholdPointsForHigherRank) * 1000003) ^ this.thresholdPurchasesForHigherRank) * 1000003) ^ this.thresholdPointsForCurrentRank) * 1000003) ^ this.thresholdPurchasesForCurrentRank) * 1000003) ^ (this.hasMemberCard ? 1231 : 1237)) * 1000003) ^ this.monthsInCurrentRank;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the three ranks first as objects, then the ints boxed as Integer, then the flag
        // as Boolean, and the month count last. writeValue tags each slot with its type, but the
        // reader still casts each slot by its position.
        out.writeValue(this.currentRank);
        out.writeValue(this.nextMonthRank);
        out.writeValue(this.higherRank);
        out.writeValue(Integer.valueOf(this.gaugePoints));
        out.writeValue(Integer.valueOf(this.gaugePurchases));
        out.writeValue(Integer.valueOf(this.thresholdPointsForNextRank));
        out.writeValue(Integer.valueOf(this.thresholdPurchasesForNextRank));
        out.writeValue(Integer.valueOf(this.thresholdPointsForHigherRank));
        out.writeValue(Integer.valueOf(this.thresholdPurchasesForHigherRank));
        out.writeValue(Integer.valueOf(this.thresholdPointsForCurrentRank));
        out.writeValue(Integer.valueOf(this.thresholdPurchasesForCurrentRank));
        out.writeValue(Boolean.valueOf(this.hasMemberCard));
        out.writeValue(Integer.valueOf(this.monthsInCurrentRank));
    }

    /**
     * Checks the three RankType values in order, and the first null stops construction with a
     * message naming it. The ints and the boolean accept any value.
     */
    private AutoParcelGson_GetRankResult(RankType currentRank2, RankType nextMonthRank2, RankType higherRank2, int gaugePoints2, int gaugePurchases2, int thresholdPointsForNextRank2, int thresholdPurchasesForNextRank2, int thresholdPointsForHigherRank2, int thresholdPurchasesForHigherRank2, int thresholdPointsForCurrentRank2, int thresholdPurchasesForCurrentRank2, boolean hasMemberCard2, int monthsInCurrentRank2) {
        if (currentRank2 == null) {
            throw new NullPointerException("Null currentRank");
        }
        this.currentRank = currentRank2;
        if (nextMonthRank2 == null) {
            throw new NullPointerException("Null nextMonthRank");
        }
        this.nextMonthRank = nextMonthRank2;
        if (higherRank2 == null) {
            throw new NullPointerException("Null higherRank");
        }
        this.higherRank = higherRank2;
        this.gaugePoints = gaugePoints2;
        this.gaugePurchases = gaugePurchases2;
        this.thresholdPointsForNextRank = thresholdPointsForNextRank2;
        this.thresholdPurchasesForNextRank = thresholdPurchasesForNextRank2;
        this.thresholdPointsForHigherRank = thresholdPointsForHigherRank2;
        this.thresholdPurchasesForHigherRank = thresholdPurchasesForHigherRank2;
        this.thresholdPointsForCurrentRank = thresholdPointsForCurrentRank2;
        this.thresholdPurchasesForCurrentRank = thresholdPurchasesForCurrentRank2;
        this.hasMemberCard = hasMemberCard2;
        this.monthsInCurrentRank = monthsInCurrentRank2;
    }

    private AutoParcelGson_GetRankResult(Parcel in) {
        // Reads the thirteen slots in write order: three RankType casts, eight unboxed Integers,
        // one Boolean, then the month Integer. A slot of another type throws ClassCastException,
        // and a null int or boolean slot throws NullPointerException.
        this((RankType) in.readValue($CLASS_LOADER), (RankType) in.readValue($CLASS_LOADER), (RankType) in.readValue($CLASS_LOADER), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue(), ((Boolean) in.readValue($CLASS_LOADER)).booleanValue(), ((Integer) in.readValue($CLASS_LOADER)).intValue());
    }

    @Override
    public RankType getCurrentRank() {
        return this.currentRank;
    }

    @Override
    public int getPointsToNextRank() {
        return this.gaugePoints;
    }

    @Override
    public int getCurrentPoints() {
        return this.gaugePurchases;
    }

    /**
     * isPromoted, getRankLevel and getRankPeriod are package-private overrides. equals can still
     * call them on the other object because it runs in the same package.
     */
    @Override
    boolean isPromoted() {
        return this.hasMemberCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public RankType getNextRank() {
        return this.higherRank;
    }

    /**
     * Returns monthsInCurrentRank, the value read from the keep_months key.
     */
    @Override
    public int getRemainingDays() {
        return this.monthsInCurrentRank;
    }

    @Override
    public RankType getPreviousRank() {
        return this.nextMonthRank;
    }

    @Override
    public int getYearlyPoints() {
        return this.thresholdPointsForCurrentRank;
    }

    @Override
    public int getTotalYearPoints() {
        return this.thresholdPointsForHigherRank;
    }

    @Override
    int getRankLevel() {
        return this.thresholdPointsForNextRank;
    }

    @Override
    public int getPromotionPoints() {
        return this.thresholdPurchasesForCurrentRank;
    }

    @Override
    public int getDaysLeft() {
        return this.thresholdPurchasesForHigherRank;
    }

    @Override
    int getRankPeriod() {
        return this.thresholdPurchasesForNextRank;
    }

    @Override
    public String toString() {
        return "GetRankResult{currentRank=" + this.currentRank + ", nextMonthRank=" + this.nextMonthRank + ", higherRank=" + this.higherRank + ", gaugePoints=" + this.gaugePoints + ", gaugePurchases=" + this.gaugePurchases + ", thresholdPointsForNextRank=" + this.thresholdPointsForNextRank + ", thresholdPurchasesForNextRank=" + this.thresholdPurchasesForNextRank + ", thresholdPointsForHigherRank=" + this.thresholdPointsForHigherRank + ", thresholdPurchasesForHigherRank=" + this.thresholdPurchasesForHigherRank + ", thresholdPointsForCurrentRank=" + this.thresholdPointsForCurrentRank + ", thresholdPurchasesForCurrentRank=" + this.thresholdPurchasesForCurrentRank + ", hasMemberCard=" + this.hasMemberCard + ", monthsInCurrentRank=" + this.monthsInCurrentRank + "}";
    }
}
