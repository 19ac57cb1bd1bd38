/*
 * Declares the result of an address-list request as a parcelable value holding a list of
 * GetAddressListEntry items.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import android.os.Parcelable;

import java.util.List;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class GetAddressListResult implements Parcelable {

    public abstract List<GetAddressListEntry> getAddressList();

    public abstract static class Builder {

    }

}
