package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * Name of the member: first and last name, their katakana readings and the nickname.
 */
@AutoParcelGson
public abstract class GetNameResult implements Parcelable {

    public abstract String getFirstName();

    public abstract String getFirstNameKataKana();

    public abstract String getLastName();

    public abstract String getLastNameKataKana();

    public abstract String getNickName();

    abstract static class BaseBuilder {
    }
}
