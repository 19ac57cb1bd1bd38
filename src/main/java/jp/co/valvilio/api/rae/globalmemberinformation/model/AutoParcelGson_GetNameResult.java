/*
 * Immutable name record with last, first and middle names plus two kana readings, every one
 * required as a non-null string. Gson maps the JSON keys in @SerializedName onto the fields.
 * equals, hashCode and the Parcel round trip all use the same five fields.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

@SuppressWarnings("all")
final class AutoParcelGson_GetNameResult extends GetNameResult {
  @SerializedName("lastName")
  private final String lastName;
  @SerializedName("firstName")
  private final String firstName;
  @SerializedName("firstNameKana")
  private final String firstNameKana;
  @SerializedName("lastNameKana")
  private final String lastNameKana;
  @SerializedName("middleName")
  private final String middleName;

  /**
   * Checks each name in declaration order and throws at the first null. The kana checks report
   * "firstNameKatakana" and "lastNameKatakana", the same labels toString prints. An empty
   * middleName "" is accepted, while null is rejected.
   */
  private AutoParcelGson_GetNameResult(
      String lastName,
      String firstName,
      String firstNameKana,
      String lastNameKana,
      String middleName) {
    if (lastName == null) {
      throw new NullPointerException("Null lastName");
    }
    this.lastName = lastName;
    if (firstName == null) {
      throw new NullPointerException("Null firstName");
    }
    this.firstName = firstName;
    if (firstNameKana == null) {
      throw new NullPointerException("Null firstNameKatakana");
    }
    this.firstNameKana = firstNameKana;
    if (lastNameKana == null) {
      throw new NullPointerException("Null lastNameKatakana");
    }
    this.lastNameKana = lastNameKana;
    if (middleName == null) {
      throw new NullPointerException("Null middleName");
    }
    this.middleName = middleName;
  }

  @Override
  public String getLastName() {
    return lastName;
  }

  @Override
  public String getFirstName() {
    return firstName;
  }

  @Override
  public String getFirstNameKana() {
    return firstNameKana;
  }

  @Override
  public String getLastNameKana() {
    return lastNameKana;
  }

  @Override
  public String getMiddleName() {
    return middleName;
  }

  @Override
  public String toString() {
    return "GetNameResult{"
        + "lastName=" + lastName + ", "
        + "firstName=" + firstName + ", "
        + "firstNameKatakana=" + firstNameKana + ", "
        + "lastNameKatakana=" + lastNameKana + ", "
        + "middleName=" + middleName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetNameResult) {
      GetNameResult that = (GetNameResult) o;
      // Plain equals on every field is enough because none can be null; the comparison is exact
      // character by character.
      return (this.lastName.equals(that.getLastName()))
           && (this.firstName.equals(that.getFirstName()))
           && (this.firstNameKana.equals(that.getFirstNameKana()))
           && (this.lastNameKana.equals(that.getLastNameKana()))
           && (this.middleName.equals(that.getMiddleName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Five rounds of multiplying by 1000003 and XORing; swapping the firstNameKana and
    // lastNameKana values changes the hash because each field enters at a different step.
    int h = 1;
    h *= 1000003;
    h ^= this.lastName.hashCode();
    h *= 1000003;
    h ^= this.firstName.hashCode();
    h *= 1000003;
    h ^= this.firstNameKana.hashCode();
    h *= 1000003;
    h ^= this.lastNameKana.hashCode();
    h *= 1000003;
    h ^= this.middleName.hashCode();
    return h;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The write order lastName, firstName, firstNameKana, lastNameKana, middleName mirrors the
    // constructor parameters. The kana pair runs first-then-last while the plain names run
    // last-then-first, so keep both lists aligned when editing.
    out.writeValue(this.lastName);
    out.writeValue(this.firstName);
    out.writeValue(this.firstNameKana);
    out.writeValue(this.lastNameKana);
    out.writeValue(this.middleName);
  }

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

  private AutoParcelGson_GetNameResult(Parcel in) {
    // All five slots are cast to String and passed to the checking constructor, so a parcel with a
    // null slot throws NullPointerException on restore.
    this(
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER));
  }

  private static final ClassLoader CLASS_LOADER = AutoParcelGson_GetNameResult.class.getClassLoader();

  static final class Builder extends GetNameResult.Builder {

    private final BitSet set = new BitSet();

  }

}
