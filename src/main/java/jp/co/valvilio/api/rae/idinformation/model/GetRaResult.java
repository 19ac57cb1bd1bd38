package jp.co.valvilio.api.rae.idinformation.model;

import android.os.Parcelable;

/**
 * This result contains the user's ra value
 */
@auto.parcelgson.AutoParcelGson
public abstract class GetRaResult implements Parcelable {

	/**
	 * Gets user's ra
	 *
	 * @return the ra
	 */
	public abstract String getRa();

	/**
	 * Builder class for {@code GetRaResult}.
	 */
	public abstract static class Builder {
	}

}
