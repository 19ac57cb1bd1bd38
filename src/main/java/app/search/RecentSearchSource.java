/*
 * Two kinds of search sit behind one interface. The first is the local history of recent terms,
 * where addRecent stores and findRecent answers through SearchCallback. The second is remote
 * lookups, where fetchSuggestions returns issue results for an Item and fetchItems returns page
 * results for a Detail.
 */
package app.search;

import java.util.List;

import app.callback2.ResultCallback;
import app.json.IssueSearchResult;
import app.json.PageSearchResult;
import app.model2.Detail;
import app.model2.Item;

public interface RecentSearchSource {

    void addRecent(RecentSearchItem item);

    void findRecent(String term, SearchCallback callback);

    interface SearchCallback {

        void onResults(List<RecentSearchItem> items);
    }

    void fetchSuggestions(int priority, Item metadataItem, ResultCallback<IssueSearchResult> callback);

    void fetchItems(int priority, Detail detail, ResultCallback<PageSearchResult> callback);
}
