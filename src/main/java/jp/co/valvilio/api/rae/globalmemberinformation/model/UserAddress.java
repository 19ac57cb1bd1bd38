/*
 * Holds one stored address of a member: company, names with katakana readings, phone, postal parts
 * and two flags. CreateMemberParam carries one as its address. The Builder declares no members
 * here.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.ZonedDateTime;

/**
 * A member's stored address.
 * Its JSON names and parcel order are in AutoParcelGson_UserAddress.
 */
@AutoParcelGson
public abstract class UserAddress implements Parcelable {

    public abstract String getAddressId();

    public abstract String getCompanyName();

    public abstract String getCompanyType();

    public abstract String getCountryCode();

    public abstract String getFirstName();

    public abstract String getFirstNameKatakana();

    public abstract String getLastName();

    public abstract String getLastNameKatakana();

    public abstract String getLocality();

    public abstract String getMiddleName();

    public abstract String getPhoneNumber();

    public abstract String getPostalCode();

    public abstract String getRegion();

    /**
     * Registration and update times are ZonedDateTime values, so they keep the zone offset they
     * were read with.
     */
    public abstract ZonedDateTime getRegisteredDateTime();

    public abstract String getStreetAddress1();

    public abstract String getStreetAddress2();

    public abstract ZonedDateTime getUpdatedDateTime();

    public abstract String getUserMemo();

    /**
     * The two flags are primitive booleans, so unlike the other getters they can never return
     * null.
     */
    public abstract boolean isDefaultDeliveryAddress();

    public abstract boolean isHomeAddress();

    public abstract static class Builder {
    }
}
