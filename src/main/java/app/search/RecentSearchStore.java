/*
 * Keeps recent search terms in SharedPreferences as one JSON object mapping each term to its
 * timestamp, mirrored by an in-memory list sorted newest first. The list loads lazily through
 * ensureLoaded on the first addRecent or findRecent, both of which run on AsyncTask background
 * threads and update or read memory and prefs together. The remote search methods only forward to
 * a SearchRequestManager built from the shared ConnectionManager.
 */
package app.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.ConnectionManager;
import app.callback2.ResultCallback;
import app.connection.request.SearchRequestManager;
import app.json.IssueSearchResult;
import app.json.PageSearchResult;
import app.model2.Detail;
import app.model2.Item;

public class RecentSearchStore implements RecentSearchSource {

    /**
     * Copy-on-write, so findRecent can iterate it while a background addRecent changes it.
     */
    private CopyOnWriteArrayList<RecentSearchItem> items = new CopyOnWriteArrayList<>();
    private boolean loaded;
    private SearchRequestManager searchApi;
    private SharedPreferences prefs;

    public RecentSearchStore(Context context) {
        prefs = context.getSharedPreferences("SHAREDPREF_RECENT_SEARCH", Context.MODE_PRIVATE);
        searchApi = new SearchRequestManager(ConnectionManager.getInstance(context));
    }

    /**
     * JSONObject keys come back in no set order, which is why the list is sorted afterwards. Only
     * JSONException is caught; when it is thrown, the terms read so far are kept. Example:
     * {"cat":200,"dog":300} gives [dog(300), cat(200)].
     */
    private CopyOnWriteArrayList<RecentSearchItem> loadItems() {
        List<RecentSearchItem> items = new ArrayList<>();
        try {
            String raw = prefs.getString("PREF_JSON_RECENT", "");
            if (!TextUtils.isEmpty(raw)) {
                JSONObject o = new JSONObject(raw);
                Iterator<String> keys = o.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    items.add(new RecentSearchItem(next,
                            Long.valueOf(o.get(next).toString())));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sortByRecency(items);
        return new CopyOnWriteArrayList<>(items);
    }

    /**
     * Synchronized so that two background tasks starting together load the prefs only once.
     */
    private synchronized void ensureLoaded() {
        if (!loaded) {
            items = loadItems();
            loaded = true;
        }
    }

    @Override
    public void addRecent(final RecentSearchItem item) {
        // Runs off the main thread. The stored list is loaded first, so the in-memory list holds
        // every stored term as the JSON does.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ensureLoaded();
                String raw = prefs.getString("PREF_JSON_RECENT", "");
                try {
                    JSONObject o = new JSONObject();
                    if (!TextUtils.isEmpty(raw)) {
                        o = new JSONObject(raw);
                    }
                    // Removal matches on the term alone, so an older entry for the same term
                    // leaves and the new one goes to the front; the JSON put below overwrites that
                    // term's old timestamp in the same way.
                    items.remove(item);
                    items.add(0, item);
                    o.put(item.getTerm(), item.getTimestamp());
                    // Keep at most 200 recent searches
                    if (items.size() > 200L) {
                        // Each call adds at most one entry, so dropping one entry is enough; since
                        // new entries always go to the front, the last entry is the oldest.
                        // Example: 201 entries after the add means the entry at index 200 is
                        // removed from both the list and the JSON.
                        RecentSearchItem removed = items.get(items.size() - 1);
                        items.remove(removed);
                        o.remove(removed.getTerm());
                    }
                    // apply() writes asynchronously and does not block this background thread.
                    prefs.edit().putString("PREF_JSON_RECENT", o.toString()).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void findRecent(final String term, final SearchCallback callback) {
        new AsyncTask<Void, Void, List<RecentSearchItem>>() {
            @Override
            protected List<RecentSearchItem> doInBackground(Void... params) {
                // Loads lazily on the first lookup or search.
                ensureLoaded();
                if (!TextUtils.isEmpty(term)) {
                    List<RecentSearchItem> filtered = new ArrayList<>();
                    for (RecentSearchItem item : items) {
                        // Prefix match is case-sensitive, and it keeps the newest-first order of
                        // the list.
                        if (item.getTerm().startsWith(term)) {
                            filtered.add(item);
                        }
                    }
                    return filtered;
                }
                // A null or empty term returns the live list itself rather than a filtered copy.
                return items;
            }

            @Override
            protected void onPostExecute(List<RecentSearchItem> foundItems) {
                super.onPostExecute(foundItems);
                if (callback != null) {
                    callback.onResults(foundItems);
                }
            }
        }.execute();
    }

    /**
     * Sorts newest first: Long.compare(rhs, lhs) with lhs=100 and rhs=300 is positive, so the 300
     * entry comes first. Long.compare does not overflow the way subtracting timestamps could.
     */
    private void sortByRecency(List<RecentSearchItem> items) {
        Collections.sort(items, new Comparator<RecentSearchItem>() {
            @Override
            public int compare(RecentSearchItem lhs, RecentSearchItem rhs) {
                return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
            }
        });
    }

    @Override
    public void fetchSuggestions(int priority, Item metadataItem, ResultCallback<IssueSearchResult> callback) {
        // Priority and callback are forwarded unchanged, and results come back only through the
        // callback.
        searchApi.searchIssuesContent(priority, null, metadataItem, callback);
    }

    @Override
    public void fetchItems(int priority, Detail detail, ResultCallback<PageSearchResult> callback) {
        searchApi.searchPagesContent(priority, null, detail, callback);
    }
}
