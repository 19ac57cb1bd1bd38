package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * Parcelable holder for the member's rank status and the points behind it.
 */
@AutoParcelGson
public abstract class GetRankResult implements Parcelable {

    /**
     * Gets current rank type of the customer
     *
     * @return the current rank type.
     */
    public abstract RankType getCurrentRank();


    /**
     * Gets current points of this month used for display.
     *
     * @return number of current points.
     */
    public abstract int getCurrentPoints();


    /**
     * Gets next rank of the customer
     *
     * @return the next rank.
     */
    public abstract RankType getNextRank();


    /**
     * Gets previous rank of the customer
     *
     * @return previous rank.
     */
    public abstract RankType getPreviousRank();


    /**
     * Gets this year's number of points obtained until last month's end of month.
     *
     * @return this year's point.
     */
    public abstract int getYearlyPoints();


    /**
     * Gets total of points used to determine the range of this is a sum of (this year's point +
     * last year's point).
     *
     * @return total of both last and this year's points.
     */
    public abstract int getTotalYearPoints();


    /**
     * Retrieves the amount of point that the customer needs
     * to obtain to promo
     *
     * @return promotion point.
     */
    public abstract int getPromotionPoints();


    /**
     * Retrieves the amount of point that the customer
     * needs to obtain to promo.
     *
     * @return promotion point.
     */
    public abstract int getPointsToNextRank();


    /**
     * Retrieves the promotion limitation until what date does the promotion expires.
     *
     * @return days of limitation of rank upgrade point.
     */
    public abstract int getDaysLeft();


    /**
     * Retrieves the promotion limitation until what date does the promotion expires.
     *
     * @return days of limitation of rank upgrade point.
     */
    public abstract int getRemainingDays();


    /**
     * Package-private accessor, so it is not exposed to callers outside this package.
     */
    abstract boolean isPromoted();


    /**
     * Package-private accessor, visible only inside this package.
     */
    abstract int getRankPeriod();


    /**
     * Package-private accessor, visible only inside this package.
     */
    abstract int getRankLevel();


    public abstract static class Builder {
    }

}
