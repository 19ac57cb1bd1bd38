/*
 * Fetches items for a marker widget container and notifies the cell actions listener.
 */
package app.service2;

import app.widget.chain.MarkerWidget;
import app.callback.CellActions;

public interface FeaturedItemsService {
    void fetch(MarkerWidget container, CellActions listener);
}
