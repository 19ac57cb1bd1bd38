package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * Parcelable holder for the member's point balances and rank.
 */
@AutoParcelGson
public abstract class GetPointResult implements Parcelable {

    /**
     * Retrieves the total available Rakuten Super Points.
     *
     * @return Total available Rakuten super points
     */
    public abstract int getTotalPoints();


    /**
     * Gets point a month's fixed
     *
     * @return number of points
     */
    public abstract int getFixedPoints();


    /**
     * Retrieves the Rakuten Cash points available.
     *
     * @return amount of points
     */
    public abstract int getRakutenCashPoints();


    /**
     * Retrieves the Rakuten Super Points.
     *
     * @return number of points
     */
    @Deprecated
    public abstract int getRakutenSuperPoints();


    /**
     * Unfixed Points
     *
     * @return number of points
     */
    public abstract int getPendingPoints();


    /**
     * Gets the member's rank
     *
     * @return {@link jp.co.valvilio.api.rae.memberinformation.model.RankType}
     */
    public abstract RankType getRank();


    /**
     * Empty builder with no setters declared, so instances come from the annotation-driven
     * implementation.
     */
    public abstract static class Builder {

    }

}
