/*
 * Declares a parcelable value with an end-of-term string and a point count;
 * AutoParcelGson_TermPointInfo supplies the fields.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class TermPointInfo implements Parcelable {

    public abstract String getTermEnd();


    public abstract int getTermPoint();


    public abstract static class Builder {

    }

}
