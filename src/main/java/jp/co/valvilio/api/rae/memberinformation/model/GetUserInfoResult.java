/*
 * Holds the member's ids, names, nickname, gender, birthday, address parts, full address and phone
 * numbers. Its fields match GetSafeBulkResult's, except that it has an easy id and lacks the point
 * account and country code.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.LocalDate;

/**
 * The member's ids, profile, address and contact numbers.
 * Its JSON names and parcel order are in AutoParcelGson_GetUserInfoResult.
 */
@AutoParcelGson
public abstract class GetUserInfoResult implements Parcelable {

    /**
     * The easy id is a primitive long, so it always has a value, unlike the object-typed getters.
     */
    public abstract long getEasyId();

    public abstract String getOpenId();

    public abstract String getEmailAddress();

    public abstract String getMobileEmail();

    public abstract String getLastName();

    public abstract String getFirstName();

    public abstract String getFirstNameKatakana();

    public abstract String getLastNameKatakana();

    public abstract String getNickname();

    public abstract GenderType getGender();

    public abstract LocalDate getBirthday();

    public abstract String getZip();

    public abstract String getPrefecture();

    public abstract String getCity();

    public abstract String getStreet();

    /**
     * The full address is returned alongside its separate zip, prefecture, city and street parts.
     */
    public abstract String getFullAddress();

    public abstract String getTelephoneNumber();

    public abstract String getMobileNumber();

    public abstract String getFaxNumber();

    public abstract static class Builder {
    }
}
