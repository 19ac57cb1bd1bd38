/*
 * Declares a parcelable result that reports whether points are expiring, with a list of
 * TermPointInfo entries and a total of limited points.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import java.util.List;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class GetLimitedTimePointResult implements Parcelable {

    public abstract boolean hasExpiringPoints();


    public abstract List<TermPointInfo> getTermPoints();


    public abstract int getTotalLimitedPoints();


    public abstract static class Builder {

    }

}
