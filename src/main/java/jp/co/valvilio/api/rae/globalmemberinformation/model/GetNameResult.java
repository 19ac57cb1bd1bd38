package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * Name of a global member: first, middle and last name and the kana readings.
 */
@Deprecated
@AutoParcelGson
public abstract class GetNameResult implements Parcelable {

    public abstract String getLastName();

    public abstract String getFirstName();

    public abstract String getFirstNameKana();

    public abstract String getLastNameKana();

    public abstract String getMiddleName();

    abstract static class Builder {
    }
}
