/*
 * Holds a member's name data as an immutable value of five required strings: nickname, first and
 * last name, and the katakana readings of the first and last name. Gson maps the fields from the
 * JSON keys in the SerializedName annotations. The Parcelable side writes and reads the strings in
 * one fixed order: nickName, lastName, firstName, firstNameKataKana, lastNameKataKana. The
 * checking constructor, equals, hashCode and toString use the same order, so a new field has to go
 * at the same position in each of them.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GetNameResult extends GetNameResult {
    private static final ClassLoader $CLASS_LOADER = AutoParcelGson_GetNameResult.class.getClassLoader();
    public static final Parcelable.Creator<AutoParcelGson_GetNameResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetNameResult>() {
        @Override
        public AutoParcelGson_GetNameResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetNameResult(in);
        }

        @Override
        public AutoParcelGson_GetNameResult[] newArray(int size) {
            return new AutoParcelGson_GetNameResult[size];
        }
    };
    @SerializedName("firstName")
    private final String firstName;
    @SerializedName("firstNameKataKana")
    private final String firstNameKataKana;
    @SerializedName("lastName")
    private final String lastName;
    @SerializedName("lastNameKataKana")
    private final String lastNameKataKana;
    @SerializedName("nickName")
    private final String nickName;

    static final class Builder extends BaseBuilder {
        private final BitSet propertiesSet = new BitSet();

        Builder() {
        }
    }

    @Override
    public final boolean equals(Object $that) {
        boolean z = true;
        if ($that == this) {
            return true;
        }
        if (!($that instanceof GetNameResult)) {
            return false;
        }
        GetNameResult x = (GetNameResult) $that;
        // Compares through the GetNameResult getters, so the other object can be any
        // implementation. Each getter here returns the field of the same name, so for two
        // instances of this class this is a plain comparison of five strings that stops at the
        // first mismatch.
        if (this.nickName.equals(x.getNickName()) && this.lastName.equals(x.getLastName()) && this.firstName.equals(x.getFirstName()) && this.firstNameKataKana.equals(x.getFirstNameKataKana()) && this.lastNameKataKana.equals(x.getLastNameKataKana())) {
            return z;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the five string hashes in the same order as equals, multiplying by 1000003 between
        // steps, so objects that are equal under equals share a hash.
        return ((((((((this.nickName.hashCode() ^ 1000003) * 1000003) ^ this.lastName.hashCode()) * 1000003) ^ this.firstName.hashCode()) * 1000003) ^ this.firstNameKataKana.hashCode()) * 1000003) ^ this.lastNameKataKana.hashCode();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.nickName);
        out.writeValue(this.lastName);
        out.writeValue(this.firstName);
        out.writeValue(this.firstNameKataKana);
        out.writeValue(this.lastNameKataKana);
    }

    /**
     * Checks the arguments in order, so with several nulls the message names the first one. For
     * example, a null nickname and a null lastName report "Null nickname".
     */
    private AutoParcelGson_GetNameResult(String nickName2, String lastName2, String firstName2, String firstNameKatakana, String lastNameKatakana) {
        if (nickName2 == null) {
            throw new NullPointerException("Null nickname");
        }
        this.nickName = nickName2;
        if (lastName2 == null) {
            throw new NullPointerException("Null lastName");
        }
        this.lastName = lastName2;
        if (firstName2 == null) {
            throw new NullPointerException("Null firstName");
        }
        this.firstName = firstName2;
        if (firstNameKatakana == null) {
            throw new NullPointerException("Null firstNameKatakana");
        }
        this.firstNameKataKana = firstNameKatakana;
        if (lastNameKatakana == null) {
            throw new NullPointerException("Null lastNameKatakana");
        }
        this.lastNameKataKana = lastNameKatakana;
    }

    private AutoParcelGson_GetNameResult(Parcel in) {
        // Reads five string slots in write order. A null slot throws in the checking constructor,
        // and a non-string value throws ClassCastException at the cast.
        this((String) in.readValue($CLASS_LOADER), (String) in.readValue($CLASS_LOADER), (String) in.readValue($CLASS_LOADER), (String) in.readValue($CLASS_LOADER), (String) in.readValue($CLASS_LOADER));
    }

    @Override
    public String getFirstName() {
        return this.firstName;
    }

    @Override
    public String getFirstNameKataKana() {
        return this.firstNameKataKana;
    }

    @Override
    public String getLastName() {
        return this.lastName;
    }

    @Override
    public String getLastNameKataKana() {
        return this.lastNameKataKana;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getNickName() {
        return this.nickName;
    }

    @Override
    public String toString() {
        return "GetNameResult{nickname=" + this.nickName + ", lastName=" + this.lastName + ", firstName=" + this.firstName + ", firstNameKatakana=" + this.firstNameKataKana + ", lastNameKatakana=" + this.lastNameKataKana + "}";
    }
}
