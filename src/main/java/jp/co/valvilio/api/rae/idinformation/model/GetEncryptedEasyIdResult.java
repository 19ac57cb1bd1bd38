package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcelable;

/**
 * This result contains the user's easyId
 */
@auto.parcelgson.AutoParcelGson
public abstract class GetEncryptedEasyIdResult implements Parcelable {

	/**
	 * Gets user's easyId.
	 *
	 * @return the easyId
	 */
	public abstract String getEasyId();

	/**
	 * Builder class for {@code GetEncryptedEasyIdResult}.
	 */
	public abstract static class Builder {
	}

}
