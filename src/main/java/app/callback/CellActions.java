package app.callback;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Told the featured items of a featured cell's source once they are loaded (FeaturedView
 * implements it).
 */
public interface CellActions {
    void onFeaturedLoaded(List<FeaturedItem> items, ConnectionError error);
}
