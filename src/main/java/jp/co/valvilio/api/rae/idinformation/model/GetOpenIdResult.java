package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcelable;

/**
 * This result contains the user's openId
 */
@auto.parcelgson.AutoParcelGson
public abstract class GetOpenIdResult implements Parcelable {

	/**
	 * Gets user's openId
	 *
	 * @return the openId
	 */
	public abstract String getOpenId();

	/**
	 * Builder class for {@code GetOpenIdResult}.
	 */
	public abstract static class Builder {
	}

}
