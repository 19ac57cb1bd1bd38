package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * Parcelable wrapper around a single PointSummary.
 */
@AutoParcelGson
public abstract class GetPointSummaryResult implements Parcelable {

    /**
     * Gets the point summary from the result.
     *
     * @return point summary object
     */
    public abstract PointSummary getPointSummary();


    public abstract static class Builder {
    }

}
