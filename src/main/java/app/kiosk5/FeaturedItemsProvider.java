/*
 * Loads the featured items for a marker widget's label through the database service and reports
 * them to a cell callback. One callback object handles both the first load and a follow-up
 * refresh: when the label's data is not up to date, it asks the service to fetch again and
 * receives that answer too. The fields source, featuredItems and loaded are shared by these calls,
 * so a newer fetch changes the label that pending answers read.
 */
package app.kiosk5;

import app.cyneza.CyneZaManager;
import app.widget.chain.MarkerWidget;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.utils.service.error.ConnectionError;
import app.service2.FeaturedItemsService;
import featured.FeaturedCallback;
import app.callback.CellActions;

import java.util.List;

public class FeaturedItemsProvider implements FeaturedItemsService {

	private featureditems.FeaturedItemsProvider featuredService;

	private MarkerWidget source;
	private List<FeaturedItem> featuredItems;
	private boolean loaded;

	public FeaturedItemsProvider() {
		this.featuredService = CyneZaManager.getInstance().getServiceFactory().getDatabase();
	}

	@Override
	public void fetch(final MarkerWidget source, final CellActions callback) {
		this.source = source;
		// Reset so that an error arriving before any delivery still reaches the callback.
		this.loaded = false;
		featuredService.loadFeaturedItems(source.getLabel(), new FeaturedCallback() {
			@Override
			public void onFeaturedItems(List<FeaturedItem> featuredItems, ConnectionError error) {
				if (callback != null) {
					if (error == null || ConnectionError.isSuccess(error)) {
						FeaturedItemsProvider.this.featuredItems = featuredItems;
						boolean isCached = featuredService.isUpToDate(FeaturedItemsProvider.this.source.getLabel());
						// Items are delivered when the list is non-empty or the label is up to
						// date; an empty, stale list waits for the refresh.
						if ((FeaturedItemsProvider.this.featuredItems != null && !FeaturedItemsProvider.this.featuredItems.isEmpty()) ||
								isCached) {
							loaded = true;
							callback.onFeaturedLoaded(featuredItems, error);
						}
						if (!isCached) {
							// Passing this reuses the same callback, so the refreshed answer goes
							// through these checks again.
							featuredService.fetchFeaturedItems(FeaturedItemsProvider.this.source.getLabel(), this);
						}
					} else if (!loaded) {
						callback.onFeaturedLoaded(FeaturedItemsProvider.this.featuredItems, error);
					}
				}
			}
		});
	}
}
