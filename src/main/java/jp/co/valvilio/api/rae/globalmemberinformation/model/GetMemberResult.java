package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import java.util.List;

/**
 * This result holds profile information, user auth, user addresses and credit cards.
 */
@Deprecated
@auto.parcelgson.AutoParcelGson
public abstract class GetMemberResult implements Parcelable {

	/**
	 * Gets the user profile.
	 *
	 * @return the user profile
	 */
	public abstract UserProfile getUserProfile();

	/**
	 * Gets the user address list.
	 *
	 * @return the user address
	 */
	public abstract List<UserAddress> getUserAddresses();

	/**
	 * Gets the user credit cards.
	 *
	 * @return the user credit cards
	 */
	public abstract List<UserCard> getUserCards();

	/**
	 * Gets the user auth.
	 *
	 * @return the user auth
	 */
	public abstract UserAuth getUserAuth();

	/**
	 * Builder class for {@code GetMemberResult}.
	 */
	@Deprecated
	public abstract static class Builder {
	}
}
