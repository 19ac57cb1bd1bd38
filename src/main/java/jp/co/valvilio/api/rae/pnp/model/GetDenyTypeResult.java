/*
 * Parcelable value holding a map from string keys to FilterType; AutoParcelGson supplies the
 * concrete implementation.
 */
package jp.co.valvilio.api.rae.pnp.model;

import android.os.Parcelable;

import java.util.Map;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class GetDenyTypeResult implements Parcelable {
    public abstract Map<String, FilterType> getFilterTypes();

    public abstract static class Builder {
    }
}
