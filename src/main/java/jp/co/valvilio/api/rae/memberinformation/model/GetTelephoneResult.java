package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * Parcelable holder for the member's mobile, home and work phone numbers.
 */
@AutoParcelGson
public abstract class GetTelephoneResult implements Parcelable {

    /**
     * Mobile phone number.
     *
     * @return mobile number.
     */
    public abstract String getMobileNumber();


    /**
     * Home Number.
     *
     * @return home number.
     */
    public abstract String getHomeNumber();


    /**
     * Work Number.
     *
     * @return work number
     */
    public abstract String getWorkNumber();


    /**
     * Empty builder with no setters declared.
     */
    public abstract static class Builder {

    }

}
