/*
 * Callback that receives recent-search items found by a history lookup.
 */
package app.history;

import java.util.List;

import app.search.RecentSearchItem;

public interface HistoryListener {
    void onItemsReceived(List<RecentSearchItem> recentSearchItems);
}
