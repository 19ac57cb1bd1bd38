/*
 * Receives featured card items in one callback, along with the featured id, an alternate id and an
 * error.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for featured card items
 */

public interface FeaturedListener {

    void onFeaturedLoaded(String featuredId, String alternateId, List<FeaturedItem> featuredItems, ConnectionError error);

}
