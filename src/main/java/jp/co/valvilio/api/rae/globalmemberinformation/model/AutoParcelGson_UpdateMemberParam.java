/*
 * Immutable value type for member-update inputs in which all seven fields, including username and
 * password, are optional. Because the constructor accepts nulls, equals and hashCode guard every
 * field. The Parcel methods write and read the seven fields in one shared order, so null values
 * survive a round trip.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

@SuppressWarnings("all")
final class AutoParcelGson_UpdateMemberParam extends UpdateMemberParam {
  private final String username;
  private final String password;
  private final String ipAddress;
  private final String registrationRoute;
  private final String clientMemberId;
  private final String securityParameters;
  private final UserProfile profile;

  /**
   * No argument is checked, so an instance with every field null is valid and equals any other
   * all-null instance.
   */
  private AutoParcelGson_UpdateMemberParam(
      String username,
      String password,
      String ipAddress,
      String registrationRoute,
      String clientMemberId,
      String securityParameters,
      UserProfile profile) {
    this.username = username;
    this.password = password;
    this.ipAddress = ipAddress;
    this.registrationRoute = registrationRoute;
    this.clientMemberId = clientMemberId;
    this.securityParameters = securityParameters;
    this.profile = profile;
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
  public String toString() {
    return "UpdateMemberParam{"
        + "username=" + username + ", "
        + "password=" + password + ", "
        + "ipAddress=" + ipAddress + ", "
        + "registrationRoute=" + registrationRoute + ", "
        + "clientMemberId=" + clientMemberId + ", "
        + "securityParameters=" + securityParameters + ", "
        + "profile=" + profile
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UpdateMemberParam) {
      UpdateMemberParam that = (UpdateMemberParam) o;
      // Each field uses the null-safe pattern: two nulls match, null against a value does not, and
      // otherwise String or UserProfile equals decides; any UpdateMemberParam subclass can compare
      // equal through its getters.
      return ((this.username == null) ? (that.getUsername() == null) : this.username.equals(that.getUsername()))
           && ((this.password == null) ? (that.getPassword() == null) : this.password.equals(that.getPassword()))
           && ((this.ipAddress == null) ? (that.getIpAddress() == null) : this.ipAddress.equals(that.getIpAddress()))
           && ((this.registrationRoute == null) ? (that.getRegistrationRoute() == null) : this.registrationRoute.equals(that.getRegistrationRoute()))
           && ((this.clientMemberId == null) ? (that.getClientMemberId() == null) : this.clientMemberId.equals(that.getClientMemberId()))
           && ((this.securityParameters == null) ? (that.getSecurityParameters() == null) : this.securityParameters.equals(that.getSecurityParameters()))
           && ((this.profile == null) ? (that.getProfile() == null) : this.profile.equals(that.getProfile()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Null fields contribute 0, so with all seven null the result is 1 multiplied by 1000003 seven
    // times with int wraparound; every all-null instance therefore shares one hash, matching
    // equals.
    int h = 1;
    h *= 1000003;
    h ^= (username == null) ? 0 : this.username.hashCode();
    h *= 1000003;
    h ^= (password == null) ? 0 : this.password.hashCode();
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
    return h;
  }

  /**
   * 0 means the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Null fields are written as tagged nulls and come back as null, since the constructor used on
    // read performs no checks; this order must match the Parcel constructor.
    out.writeValue(this.username);
    out.writeValue(this.password);
    out.writeValue(this.ipAddress);
    out.writeValue(this.registrationRoute);
    out.writeValue(this.clientMemberId);
    out.writeValue(this.securityParameters);
    out.writeValue(this.profile);
  }

  /**
   * CREATOR is the static field Android uses to rebuild instances; newArray only allocates,
   * leaving every element null.
   */
  public static final Parcelable.Creator<AutoParcelGson_UpdateMemberParam> CREATOR = new Parcelable.Creator<AutoParcelGson_UpdateMemberParam>() {
      @Override
      public AutoParcelGson_UpdateMemberParam createFromParcel(Parcel in) {
        return new AutoParcelGson_UpdateMemberParam(in);
      }

      @Override
      public AutoParcelGson_UpdateMemberParam[] newArray(int size) {
        return new AutoParcelGson_UpdateMemberParam[size];
      }
    };

  private AutoParcelGson_UpdateMemberParam(Parcel in) {
    // Reads six String slots and then a UserProfile, in writeToParcel order; a mismatch would
    // surface as a ClassCastException or as values landing in the wrong field.
    this(
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (String) in.readValue(CLASS_LOADER),
      (UserProfile) in.readValue(CLASS_LOADER));
  }

  /**
   * Used by readValue to resolve the UserProfile class; it is initialised after CREATOR but read
   * only once a parcel is restored.
   */
  private static final ClassLoader CLASS_LOADER = AutoParcelGson_UpdateMemberParam.class.getClassLoader();

  static final class Builder extends UpdateMemberParam.Builder {

    private final BitSet set = new BitSet();

  }

}
