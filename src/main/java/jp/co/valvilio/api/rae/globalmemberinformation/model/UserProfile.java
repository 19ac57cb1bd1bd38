/*
 * Holds a member's profile: names with kana readings, nickname, birthday, gender, email, mobile
 * phone and timestamps. CreateMemberParam and UpdateMemberParam each carry one.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;
import jp.co.valvilio.api.rae.memberinformation.model.GenderType;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

/**
 * A member's profile: names, birthday, gender, contact and dates.
 * Its JSON names and parcel order are in AutoParcelGson_UserProfile.
 */
@AutoParcelGson
public abstract class UserProfile implements Parcelable {

    /**
     * The birthday is a LocalDate with no time or zone, while the two timestamps below are zoned.
     */
    public abstract LocalDate getBirthday();

    public abstract String getEmail();

    public abstract String getFirstName();

    public abstract String getFirstNameKana();

    /**
     * Gender is a ServerCode, so two genders are equal only when their server text matches
     * exactly.
     */
    public abstract GenderType getGender();

    public abstract String getLastName();

    public abstract String getLastNameKana();

    public abstract String getMiddleName();

    public abstract String getMobilePhone();

    public abstract String getNickname();

    public abstract ZonedDateTime getRegisteredDatetime();

    public abstract ZonedDateTime getUpdatedDatetime();

    public abstract static class ProfileBuilder {
    }
}
