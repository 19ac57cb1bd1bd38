package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;
import org.threeten.bp.LocalDate;

/**
 * Parcelable holder for the account owner's name, birth date and gender.
 */
@AutoParcelGson
public abstract class GetBasicInfoResult implements Parcelable {

    /**
     * Last Name of the account owner
     *
     * @return last name
     */
    public abstract String getLastName();


    /**
     * Birth date of the account owner
     *
     * @return birth date
     */
    public abstract LocalDate getBirthDate();


    /**
     * First Name of the account owner
     *
     * @return first name
     */
    public abstract String getFirstName();


    /**
     * Gender of the account owner.
     *
     * @return gender
     */
    public abstract GenderType getGender();


    /**
     * Empty builder with no setters declared.
     */
    public abstract static class Builder {

    }

}
