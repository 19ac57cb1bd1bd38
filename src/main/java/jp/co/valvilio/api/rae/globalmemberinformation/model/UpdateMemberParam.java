package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

/**
 * Parameters of a member profile update.
 * Its JSON names and parcel order are in AutoParcelGson_UpdateMemberParam.
 */
@AutoParcelGson
public abstract class UpdateMemberParam implements Parcelable {

    public abstract String getUsername();

    public abstract String getPassword();

    public abstract String getIpAddress();

    public abstract String getRegistrationRoute();

    public abstract String getClientMemberId();

    public abstract String getSecurityParameters();

    public abstract UserProfile getProfile();

    public abstract static class Builder {
    }
}
