/*
 * Holds one contact of the member's address book: names with katakana readings, gender, birthday,
 * relation, organization and job title, address parts, phone, fax and email numbers, a memo and
 * usage data. The Builder declares no members here.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

/**
 * One entry of the member's address book.
 * Its JSON names and parcel order are in AutoParcelGson_GetAddressListEntry.
 */
@AutoParcelGson
public abstract class GetAddressListEntry implements Parcelable {

    /**
     * The contact id is a primitive int, as is the usage count.
     */
    public abstract int getContactId();

    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getFirstNameKatakana();

    public abstract String getLastNameKatakana();

    /**
     * GenderType keeps the server's text, so entries compare genders by that text alone.
     */
    public abstract GenderType getGender();

    public abstract LocalDate getBirthday();

    public abstract String getRelationId();

    public abstract String getNationality();

    public abstract String getOrganization();

    public abstract String getJobTitle();

    public abstract String getCountryCode();

    /**
     * The address comes as separate zip, state code, state, city and street values, with no joined
     * full address.
     */
    public abstract String getZip();

    public abstract String getStateCode();

    public abstract String getState();

    public abstract String getCity();

    public abstract String getStreet();

    public abstract String getTel();

    public abstract String getFax();

    public abstract String getMobileTel();

    public abstract String getEmail();

    public abstract String getMobileEmail();

    public abstract String getMemo();

    /**
     * The usage count and last use date together tell how often and how recently the contact was
     * used.
     */
    public abstract int getUsageCount();

    public abstract ZonedDateTime getLastUseDate();

    public abstract static class Builder {
    }
}
