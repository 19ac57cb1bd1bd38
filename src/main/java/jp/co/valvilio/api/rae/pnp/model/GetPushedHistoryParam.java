/*
 * Parcelable request value with an optional offset and limit, each a boxed Integer so either may
 * be null.
 */
package jp.co.valvilio.api.rae.pnp.model;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class GetPushedHistoryParam implements Parcelable {
    @Nullable
    public abstract Integer getOffset();

    @Nullable
    public abstract Integer getLimit();

    public abstract static class Builder {
    }
}
