/*
 * Holds an immutable set of basic member details, namely gender, birth date, nickname and
 * prefecture, which Gson reads from the JSON keys sex, birthDay, nickName and prefecture and which
 * can be passed through a Parcel. The birth date may be null, and the other three fields are
 * checked by the constructor. writeToParcel and the Parcel constructor share one field order, and
 * equals and hashCode compare the same four values.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.LocalDate;

final class AutoParcelGson_GetBasicInfoResult extends GetBasicInfoResult {
    /**
     * The JSON key is sex, while the field and the getter use gender.
     */
    @SerializedName("sex")
    private final jp.co.valvilio.api.rae.memberinformation.model.GenderType gender;
    /**
     * Optional: the constructor stores it without a null check.
     */
    @SerializedName("birthDay")
    private final LocalDate birthDay;
    @SerializedName("nickName")
    private final java.lang.String nickName;
    @SerializedName("prefecture")
    private final java.lang.String prefecture;
    private static final ClassLoader classLoader = AutoParcelGson_GetBasicInfoResult.class.getClassLoader();

    /**
     * The null checks run in field order, and the nickName failure message is written "Null
     * nickname".
     */
    private AutoParcelGson_GetBasicInfoResult(
            jp.co.valvilio.api.rae.memberinformation.model.GenderType gender,
            LocalDate birthDay,
            java.lang.String nickName,
            java.lang.String prefecture) {
        if (gender == null) {
            throw new java.lang.NullPointerException("Null gender");
        }
        this.gender = gender;
        this.birthDay = birthDay;
        if (nickName == null) {
            throw new java.lang.NullPointerException("Null nickname");
        }
        this.nickName = nickName;
        if (prefecture == null) {
            throw new java.lang.NullPointerException("Null prefecture");
        }
        this.prefecture = prefecture;
    }

    /**
     * Reads gender, birthDay, nickName and prefecture in the exact order writeToParcel writes
     * them; a different order would give a ClassCastException or swap the two strings.
     */
    private AutoParcelGson_GetBasicInfoResult(android.os.Parcel in) {
        this(
                (jp.co.valvilio.api.rae.memberinformation.model.GenderType) in.readValue(classLoader),
                (LocalDate) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader));
    }

    @Override
    public GenderType getGender() {
        return gender;
    }

    @Override
    public LocalDate getBirthDate() {
        return birthDay;
    }

    @Override
    public String getLastName() {
        return nickName;
    }

    @Override
    public String getFirstName() {
        return prefecture;
    }

    /**
     * A null birthDay is written as a tagged null and reads back as null.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(this.gender);
        dest.writeValue(this.birthDay);
        dest.writeValue(this.nickName);
        dest.writeValue(this.prefecture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends GetBasicInfoResult.Builder {
        private final BitSet setFields = new BitSet();
    }

    @Override
    public java.lang.String toString() {
        return "GetBasicInfoResult{"
                + "gender=" + gender
                + ", birthDay=" + birthDay
                + ", nickname=" + nickName
                + ", prefecture=" + prefecture
                + "}";
    }

    /**
     * The other object can be any GetBasicInfoResult; birthDay is compared null-safely and the
     * other fields with equals.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GetBasicInfoResult) {
            GetBasicInfoResult that = (GetBasicInfoResult) o;
            return (this.gender.equals(that.getGender()))
                    && ((this.birthDay == null) ? (that.getBirthDate() == null) : this.birthDay.equals(that.getBirthDate()))
                    && (this.nickName.equals(that.getLastName()))
                    && (this.prefecture.equals(that.getFirstName()));
        }
        return false;
    }

    /**
     * birthDay adds 0 when it is null, which matches equals treating two null dates as equal.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.gender.hashCode();
        h *= 1000003;
        h ^= (this.birthDay == null) ? 0 : this.birthDay.hashCode();
        h *= 1000003;
        h ^= this.nickName.hashCode();
        h *= 1000003;
        h ^= this.prefecture.hashCode();
        return h;
    }

    /**
     * The CREATOR field name is required by Android; both methods only construct a single result
     * or an array of them.
     */
    public static final android.os.Parcelable.Creator<AutoParcelGson_GetBasicInfoResult> CREATOR
            = new android.os.Parcelable.Creator<AutoParcelGson_GetBasicInfoResult>() {
        @Override
        public AutoParcelGson_GetBasicInfoResult createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_GetBasicInfoResult(in);
        }

        @Override
        public AutoParcelGson_GetBasicInfoResult[] newArray(int size) {
            return new AutoParcelGson_GetBasicInfoResult[size];
        }
    };
}
