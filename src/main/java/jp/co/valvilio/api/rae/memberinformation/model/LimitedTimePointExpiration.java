package jp.co.valvilio.api.rae.memberinformation.model;

import auto.parcelgson.AutoParcelGson;
import org.threeten.bp.LocalDate;

/**
 * Not Parcelable, unlike its sibling types, and its implementation has no Parcel support.
 */
@AutoParcelGson
public abstract class LimitedTimePointExpiration {

    public abstract LocalDate getExpirationDate();

    public abstract int getPoints();


    public abstract static class Builder {

    }

}
