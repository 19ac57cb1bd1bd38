package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

import java.util.Set;

/**
 * Represents parameter used in retrieving token validation response from the API.
 */
@auto.parcelgson.AutoParcelGson
public abstract class TokenValidateParam implements Parcelable {

    /**
     * May return null, since the implementation does not require scopes.
     */
    public abstract Set<String> getScopes();

    /**
     * Access token
     *
     * @return Token value
     */
    public abstract String getAccessToken();


    /**
     * Declares no methods, so nothing can be built through it.
     */
    public abstract static class TokenValidateParamBuilder {

    }

}
