package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

/**
 * User Auth represents user authentication data
 */
@Deprecated
@auto.parcelgson.AutoParcelGson
public abstract class UserAuth implements Parcelable {

	/**
	 * Gets auth token.
	 *
	 * @return the auth_token
	 */
	public abstract String getAuthToken();

	/**
	 * Builder class for {@code UserAuth}.
	 */
	@Deprecated
	public abstract static class Builder {
	}

}
