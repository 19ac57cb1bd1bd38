package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;
import org.threeten.bp.LocalDate;

/**
 * Parcelable, as the lists of LimitedTimePointDetails that hold it are parceled.
 */
@AutoParcelGson
public abstract class LimitedTimePointExpiration implements Parcelable {

    public abstract LocalDate getExpirationDate();

    public abstract int getPoints();


    public abstract static class Builder {

    }

}
