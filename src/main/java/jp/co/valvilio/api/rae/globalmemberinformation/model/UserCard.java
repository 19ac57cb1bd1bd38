package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.ZonedDateTime;

/**
 * A member's stored credit card (masked number and token only).
 * Its JSON names and parcel order are in AutoParcelGson_UserCard.
 */
@AutoParcelGson
public abstract class UserCard implements Parcelable {

    public abstract String getBillingAddressId();

    public abstract String getBrandCode();

    public abstract String getCardHolderName();

    public abstract String getCardToken();

    public abstract String getCountryCode();

    public abstract Integer getExpirationMonth();

    public abstract Integer getExpirationYear();

    public abstract String getMaskedCardNumber();

    public abstract ZonedDateTime getRegisteredDateTime();

    public abstract CardStatusType getStatus();

    public abstract ZonedDateTime getUpdatedDateTime();

    public abstract boolean isPrimaryCard();

    public abstract static class Builder {
    }
}
