/*
 * Parcelable result carrying a single primitive count, so it is never null.
 */
package jp.co.valvilio.api.rae.pnp.model;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class GetUnreadCountResult implements Parcelable {
    public abstract int getCount();

    public abstract static class Builder {
    }
}
