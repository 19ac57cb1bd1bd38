/*
 * Registry contract that pairs a uid with a FeaturedCallback and can check whether a uid is
 * registered.
 */
package listeners;

import featured.FeaturedCallback;

public interface FeaturedItemsProvider {
	void register(String uid, FeaturedCallback callback);
	void unregister(String uid, FeaturedCallback callback);
	boolean isRegistered(String uid);
}
