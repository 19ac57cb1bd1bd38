/*
 * Records searches in the session's recent-search source and reports matches to a listener. add
 * stores the text with the current time; remove asks the source for entries matching a substring
 * and passes the first ten results to the listener when they arrive; clear runs that same lookup
 * with an empty string.
 */
package app.history;

import java.util.List;

import app.search.RecentSearchItem;
import app.search.RecentSearchSource;
import app.cyneza.CyneZaManager;

public class HistoryManager implements HistoryStore {
    private HistoryListener listener;
    private RecentSearchSource repository;

    public HistoryManager(HistoryListener historyListener) {
        // The source comes from the CyneZaManager singleton at construction, so its service
        // factory must be ready by then.
        this.repository = CyneZaManager.getInstance().getServiceFactory().getSession();
        this.listener = historyListener;
    }

    @Override
    public void clear() {
        remove("");
    }

    @Override
    public void add(String newSearch) {
        this.repository.addRecent(new RecentSearchItem(newSearch, System.currentTimeMillis()));
    }

    @Override
    public void remove(String subString) {
        this.repository.findRecent(subString, new RecentSearchSource.SearchCallback() {
            @Override
            public void onResults(List<RecentSearchItem> list) {
                // The listener is read when results arrive; if it is null they are dropped.
                if (HistoryManager.this.listener != null) {
                    // Only the ten first matches are reported.
                    HistoryManager.this.listener.onItemsReceived(list.subList(0, Math.min(list.size(), 10)));
                }
            }
        });
    }
}
