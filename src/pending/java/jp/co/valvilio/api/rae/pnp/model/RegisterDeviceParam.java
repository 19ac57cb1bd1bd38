/*
 * Parcelable request value carrying an optional token, a string map of params and a user id, each
 * nullable; instances are assembled through the builder from newBuilder().
 */
package jp.co.valvilio.api.rae.pnp.model;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.Map;

import auto.parcelgson.AutoParcelGson;

@AutoParcelGson
public abstract class RegisterDeviceParam implements Parcelable {

    public static Builder newBuilder() {
        // Starts from the generated builder; each setter returns that builder, so calls chain up
        // to build().
        return new AutoParcelGson_RegisterDeviceParam.Builder();
    }

    @Nullable
    public abstract String getToken();

    @Nullable
    public abstract Map<String, String> getParams();

    @Nullable
    public abstract String getUserId();

    public abstract static class Builder {

        public abstract Builder setToken(@Nullable String token);

        public abstract Builder setParams(@Nullable Map<String, String> params);

        public abstract RegisterDeviceParam build();

        public abstract Builder setUserId(@Nullable String userId);
    }
}
