package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;
import java.util.List;

import auto.parcelgson.AutoParcelGson;

/**
 * Parameters of a new member registration: login, profile, address and card.
 * Its JSON names and parcel order are in AutoParcelGson_CreateMemberParam.
 */
@AutoParcelGson
public abstract class CreateMemberParam implements Parcelable {

    public abstract String getUsername();

    public abstract String getPassword();

    public abstract String getIpAddress();

    public abstract String getRegistrationRoute();

    public abstract String getClientMemberId();

    public abstract String getSecurityParameters();

    public abstract UserProfile getProfile();

    public abstract UserAddress getAddress();

    public abstract UserCard getCard();

    public abstract List<String> getCustomParameters();

    public abstract static class Builder {
    }
}
