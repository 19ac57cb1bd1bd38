package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * Parcelable holder for the member's mobile and PC mail addresses.
 */
@AutoParcelGson
public abstract class GetMailResult implements Parcelable {

    /**
     * Mobile mail address.
     *
     * @return Mobile mail address.
     */
    public abstract String getMobileMailAddress();


    /**
     * PC mail address.
     *
     * @return PC mail address.
     */
    public abstract String getPcMailAddress();


    /**
     * Empty builder with no setters declared.
     */
    public abstract static class Builder {


    }

}
