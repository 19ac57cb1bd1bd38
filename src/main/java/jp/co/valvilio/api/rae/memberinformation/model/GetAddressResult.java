package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * The member's registered address.
 * Its JSON names and parcel order are in AutoParcelGson_GetAddressResult.
 */
@AutoParcelGson
public abstract class GetAddressResult implements Parcelable {

    public abstract String getZip();

    public abstract String getPrefecture();

    public abstract String getCity();

    public abstract String getStreet();

    public abstract String getFullAddress();

    public abstract static class Builder {
    }
}
