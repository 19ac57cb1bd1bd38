/*
 * A Parcelable value type whose abstract getters are implemented by AutoParcelGson, so Gson can
 * read one object from JSON and Android can pass it between components.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.ZonedDateTime;

/**
 * The member's point balances.
 * Its JSON names and parcel order are in AutoParcelGson_PointSummary.
 */
@AutoParcelGson
public abstract class PointSummary implements Parcelable {

    public abstract String getAccountNumber();

    public abstract int getFixedPoints();

    public abstract LimitedTimePointDetails getLimitedTimePointDetails();

    public abstract int getLimitedTimePoints();

    public abstract int getPendingPoints();

    public abstract int getRakutenCash();

    public abstract int getRakutenSuperPoints();

    /**
     * Uses the ThreeTen backport's ZonedDateTime, so the time keeps its zone as well as its
     * instant.
     */
    public abstract ZonedDateTime getResponseDateTime();

    public abstract int getTotalPoints();

    public abstract int getUseablePoints();

    public abstract static class Builder {
    }
}
