/*
 * Immutable result of a member lookup holding auth, profile, an address list and a card list, all
 * four required. Gson maps the JSON keys named in @SerializedName onto the fields. equals,
 * hashCode and the Parcel methods treat the four fields as one value in a fixed order.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.List;

@SuppressWarnings("all")
final class AutoParcelGson_GetMemberResult extends GetMemberResult {
  @SerializedName("auth")
  private final UserAuth auth;
  @SerializedName("profile")
  private final UserProfile profile;
  @SerializedName("addresses")
  private final List<UserAddress> addresses;
  @SerializedName("cards")
  private final List<UserCard> cards;

  /**
   * Every argument must be non-null, or a NullPointerException names the missing one; an empty
   * addresses or cards list passes.
   */
  private AutoParcelGson_GetMemberResult(
      UserAuth auth,
      UserProfile profile,
      List<UserAddress> addresses,
      List<UserCard> cards) {
    if (auth == null) {
      throw new NullPointerException("Null auth");
    }
    this.auth = auth;
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
    if (addresses == null) {
      throw new NullPointerException("Null addresses");
    }
    this.addresses = addresses;
    if (cards == null) {
      throw new NullPointerException("Null cards");
    }
    this.cards = cards;
  }

  /**
   * Getter names differ from the JSON keys; for example, getUserAuth returns the field bound to
   * the key "auth".
   */
  @Override
  public UserAuth getUserAuth() {
    return auth;
  }

  @Override
  public UserProfile getUserProfile() {
    return profile;
  }

  @Override
  public List<UserAddress> getUserAddresses() {
    return addresses;
  }

  @Override
  public List<UserCard> getUserCards() {
    return cards;
  }

  @Override
  public String toString() {
    return "GetMemberResult{"
        + "auth=" + auth + ", "
        + "profile=" + profile + ", "
        + "addresses=" + addresses + ", "
        + "cards=" + cards
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetMemberResult) {
      GetMemberResult that = (GetMemberResult) o;
      // Compares with any GetMemberResult through its getters; the lists are compared with
      // List.equals, so the same elements in another order are not equal.
      return (this.auth.equals(that.getUserAuth()))
           && (this.profile.equals(that.getUserProfile()))
           && (this.addresses.equals(that.getUserAddresses()))
           && (this.cards.equals(that.getUserCards()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR mix as the other model types, with no null
    // branches because the constructor forbids nulls; the list hashes depend on element order.
    int h = 1;
    h *= 1000003;
    h ^= this.auth.hashCode();
    h *= 1000003;
    h ^= this.profile.hashCode();
    h *= 1000003;
    h ^= this.addresses.hashCode();
    h *= 1000003;
    h ^= this.cards.hashCode();
    return h;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order auth, profile, addresses, cards must match the casts in the Parcel constructor
    // below.
    out.writeValue(this.auth);
    out.writeValue(this.profile);
    out.writeValue(this.addresses);
    out.writeValue(this.cards);
  }

  public static final Parcelable.Creator<AutoParcelGson_GetMemberResult> CREATOR = new Parcelable.Creator<AutoParcelGson_GetMemberResult>() {
      @Override
      public AutoParcelGson_GetMemberResult createFromParcel(Parcel in) {
        return new AutoParcelGson_GetMemberResult(in);
      }

      @Override
      public AutoParcelGson_GetMemberResult[] newArray(int size) {
        return new AutoParcelGson_GetMemberResult[size];
      }
    };

  private AutoParcelGson_GetMemberResult(Parcel in) {
    // Restores through the field constructor, so a null slot in the parcel throws
    // NullPointerException instead of producing a partial result.
    this(
      (UserAuth) in.readValue(CLASS_LOADER),
      (UserProfile) in.readValue(CLASS_LOADER),
      (List<UserAddress>) in.readValue(CLASS_LOADER),
      (List<UserCard>) in.readValue(CLASS_LOADER));
  }

  private static final ClassLoader CLASS_LOADER = AutoParcelGson_GetMemberResult.class.getClassLoader();

  static final class Builder extends GetMemberResult.Builder {

    private final BitSet set = new BitSet();

  }

}
