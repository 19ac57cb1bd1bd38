/*
 * Immutable value type for the inputs of a member creation: username and password are required,
 * and the other eight fields may be null. Both private constructors go through the field
 * constructor, so its null checks apply both to direct construction and to Parcel restoration.
 * equals and hashCode cover all ten fields. writeToParcel and the Parcel constructor must list
 * those fields in the same order for a round trip to rebuild an equal object.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;
import java.util.List;

@SuppressWarnings("all")
final class AutoParcelGson_CreateMemberParam extends CreateMemberParam {
  private final String username;
  private final String password;
  private final String ipAddress;
  private final String registrationRoute;
  private final String clientMemberId;
  private final String securityParameters;
  private final UserProfile profile;
  private final UserAddress address;
  private final UserCard card;
  private final List<String> customParameters;

  /**
   * Rejects a null username or password with NullPointerException before storing it, which lets
   * equals and hashCode dereference those two fields without null guards; every other argument is
   * stored as given, null included.
   */
  private AutoParcelGson_CreateMemberParam(
      String username,
      String password,
      String ipAddress,
      String registrationRoute,
      String clientMemberId,
      String securityParameters,
      UserProfile profile,
      UserAddress address,
      UserCard card,
      List<String> customParameters) {
    if (username == null) {
      throw new NullPointerException("Null username");
    }
    this.username = username;
    if (password == null) {
      throw new NullPointerException("Null password");
    }
    this.password = password;
    this.ipAddress = ipAddress;
    this.registrationRoute = registrationRoute;
    this.clientMemberId = clientMemberId;
    this.securityParameters = securityParameters;
    this.profile = profile;
    this.address = address;
    this.card = card;
    this.customParameters = customParameters;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public String getIpAddress() {
    return ipAddress;
  }

  @Override
  public String getRegistrationRoute() {
    return registrationRoute;
  }

  @Override
  public String getClientMemberId() {
    return clientMemberId;
  }

  @Override
  public String getSecurityParameters() {
    return securityParameters;
  }

  @Override
  public UserProfile getProfile() {
    return profile;
  }

  @Override
  public UserAddress getAddress() {
    return address;
  }

  @Override
  public UserCard getCard() {
    return card;
  }

  @Override
  public List<String> getCustomParameters() {
    return customParameters;
  }

  @Override
  public String toString() {
    return "CreateMemberParam{"
        + "username=" + username + ", "
        + "password=" + password + ", "
        + "ipAddress=" + ipAddress + ", "
        + "registrationRoute=" + registrationRoute + ", "
        + "clientMemberId=" + clientMemberId + ", "
        + "securityParameters=" + securityParameters + ", "
        + "profile=" + profile + ", "
        + "address=" + address + ", "
        + "card=" + card + ", "
        + "customParameters=" + customParameters
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any CreateMemberParam through its getters, not only this class, so another
    // subclass with the same values counts as equal; if the other object's username or password is
    // null, String.equals returns false rather than throwing.
    if (o instanceof CreateMemberParam) {
      CreateMemberParam that = (CreateMemberParam) o;
      return (this.username.equals(that.getUsername()))
           && (this.password.equals(that.getPassword()))
           && ((this.ipAddress == null) ? (that.getIpAddress() == null) : this.ipAddress.equals(that.getIpAddress()))
           && ((this.registrationRoute == null) ? (that.getRegistrationRoute() == null) : this.registrationRoute.equals(that.getRegistrationRoute()))
           && ((this.clientMemberId == null) ? (that.getClientMemberId() == null) : this.clientMemberId.equals(that.getClientMemberId()))
           && ((this.securityParameters == null) ? (that.getSecurityParameters() == null) : this.securityParameters.equals(that.getSecurityParameters()))
           && ((this.profile == null) ? (that.getProfile() == null) : this.profile.equals(that.getProfile()))
           && ((this.address == null) ? (that.getAddress() == null) : this.address.equals(that.getAddress()))
           && ((this.card == null) ? (that.getCard() == null) : this.card.equals(that.getCard()))
           && ((this.customParameters == null) ? (that.getCustomParameters() == null) : this.customParameters.equals(that.getCustomParameters()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in one field's hash, so field order changes
    // the result and int overflow wraps silently; a null optional field contributes 0, so with
    // only username and password set the last eight steps just multiply.
    int h = 1;
    h *= 1000003;
    h ^= this.username.hashCode();
    h *= 1000003;
    h ^= this.password.hashCode();
    h *= 1000003;
    h ^= (ipAddress == null) ? 0 : this.ipAddress.hashCode();
    h *= 1000003;
    h ^= (registrationRoute == null) ? 0 : this.registrationRoute.hashCode();
    h *= 1000003;
    h ^= (clientMemberId == null) ? 0 : this.clientMemberId.hashCode();
    h *= 1000003;
    h ^= (securityParameters == null) ? 0 : this.securityParameters.hashCode();
    h *= 1000003;
    h ^= (profile == null) ? 0 : this.profile.hashCode();
    h *= 1000003;
    h ^= (address == null) ? 0 : this.address.hashCode();
    h *= 1000003;
    h ^= (card == null) ? 0 : this.card.hashCode();
    h *= 1000003;
    h ^= (customParameters == null) ? 0 : this.customParameters.hashCode();
    return h;
  }

  /**
   * Returns 0, meaning the parcel carries no file descriptors or other special objects.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // writeValue tags each value with its type, so every field, null included, is written by one
    // call; this order must match the reading order in the Parcel constructor.
    out.writeValue(this.username);
    out.writeValue(this.password);
    out.writeValue(this.ipAddress);
    out.writeValue(this.registrationRoute);
    out.writeValue(this.clientMemberId);
    out.writeValue(this.securityParameters);
    out.writeValue(this.profile);
    out.writeValue(this.address);
    out.writeValue(this.card);
    out.writeValue(this.customParameters);
  }

  /**
   * Android looks up this static CREATOR field to rebuild instances: createFromParcel delegates to
   * the private Parcel constructor, and newArray allocates an empty typed array of the requested
   * size.
   */
  public static final Parcelable.Creator<AutoParcelGson_CreateMemberParam> CREATOR = new Parcelable.Creator<AutoParcelGson_CreateMemberParam>() {
      @Override
      public AutoParcelGson_CreateMemberParam createFromParcel(Parcel in) {
        return new AutoParcelGson_CreateMemberParam(in);
      }

      @Override
      public AutoParcelGson_CreateMemberParam[] newArray(int size) {
        return new AutoParcelGson_CreateMemberParam[size];
      }
    };

  private AutoParcelGson_CreateMemberParam(Parcel in) {
    // Reads the ten values in the order writeToParcel wrote them and passes them to the field
    // constructor, so a parcel whose username or password slot holds null makes restoration throw
    // NullPointerException.
    this(
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (UserProfile) in.readValue(CLASS_LOADER),
      (UserAddress) in.readValue(CLASS_LOADER),
      (UserCard) in.readValue(CLASS_LOADER),
      (List<String>) in.readValue(CLASS_LOADER));
  }

  /**
   * Class loader that readValue uses to resolve the model classes in the parcel; it is declared
   * after CREATOR but is only read when a parcel is restored, after static initialisation has
   * finished.
   */
  private static final ClassLoader CLASS_LOADER = AutoParcelGson_CreateMemberParam.class.getClassLoader();

  /**
   * Nested builder subclass holding a BitSet; it declares no methods of its own, so any building
   * behaviour comes from CreateMemberParam.Builder.
   */
  static final class Builder extends CreateMemberParam.Builder {

    private final BitSet set = new BitSet();

  }

}
