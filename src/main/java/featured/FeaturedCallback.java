package featured;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Told the featured items of a location once they are loaded or fetched, with the error of a
 * failed fetch.
 */
public interface FeaturedCallback {
    void onFeaturedItems(List<FeaturedItem> featuredItems, ConnectionError error);
}
