/*
 * Declares a parcelable value pairing a list of LimitedTimePointExpiration entries with a total
 * point count; each PointSummary holds one of these.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import java.util.List;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class LimitedTimePointDetails implements Parcelable {

    public abstract List<LimitedTimePointExpiration> getExpirations();

    public abstract int getTotalPoints();


    public abstract static class Builder {

    }

}
