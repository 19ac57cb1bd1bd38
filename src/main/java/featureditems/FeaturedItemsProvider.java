package featureditems;

import featured.FeaturedCallback;

/**
 * The featured items of a location (app.featured.FeaturedItemsManager): those stored on the device,
 * those fetched from the server, and whether the last fetch is still fresh.
 */
public interface FeaturedItemsProvider {
    boolean isUpToDate(String locId);

    void fetchFeaturedItems(String locId, FeaturedCallback callback);

    void loadFeaturedItems(String locId, FeaturedCallback callback);
}
