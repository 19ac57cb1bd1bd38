package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * The member's registered credit card, masked.
 * Its JSON names and parcel order are in AutoParcelGson_GetCreditResult.
 */
@AutoParcelGson
public abstract class GetCreditResult implements Parcelable {

    public abstract String getCardName();

    public abstract String getCardNumber();

    public abstract String getCardExp();

    public abstract String getCardOwner();

    public abstract static class Builder {
    }
}
