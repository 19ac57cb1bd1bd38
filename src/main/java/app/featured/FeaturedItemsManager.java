/*
 * Serves lists of featured items per location and user from two in-memory caches: one maps an item
 * id to its item, the other maps a key to the ordered id list for that key. Keys join the location
 * id with the current user id from getCacheScope. fetchFeaturedItems calls the controller's
 * loadFeatured and, on success, refreshes both caches and the request timer. loadFeaturedItems
 * answers from the caches on a background task and calls getFeaturedItems only when no id list is
 * cached. Both group concurrent requests: callers for a key already in flight are queued and
 * answered when that single request finishes.
 */
package app.featured;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.utils.types.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import featured.FeaturedCallback;
import kiosk.service.listener.FeaturedListener;
import featureditems.FeaturedItemsProvider;

/**
 * Featured item manager
 */
public class FeaturedItemsManager implements FeaturedItemsProvider {

    private KioskKitController service;
    /**
     * Built with 100 and 10 as constructor arguments. itemCache is filled by both request paths,
     * so an item stored by one path is reused by the other.
     */
    private CacheService<String, FeaturedItem> itemCache;
    private CacheService<String, List<String>> idListCache;
    private CacheRequestTimer<String> requestTimer;

    private Context context;

    /**
     * Callbacks waiting per key, with one map for each request path. An entry is removed once its
     * request has answered it, so a later call starts a new list.
     */
    private HashMap<String, CopyOnWriteArrayList<FeaturedCallback>> loadCallbacks;
    private HashMap<String, CopyOnWriteArrayList<FeaturedCallback>> fetchCallbacks;

    /**
     * Keys with a request in flight. A key present here stops a second request from starting, and
     * its callers only join the waiting list.
     */
    private List<String> loadingKeys;
    private List<String> fetchingKeys;

    /**
     * Create a new {@link FeaturedItemsManager}
     * 
     * @param context a {@link Context}
     */
    public FeaturedItemsManager(final Context context) {
        this.context = context;
        this.service = KioskKitController.getInstance(context);
        itemCache = new CacheService<String, FeaturedItem>(100);
        idListCache = new CacheService<String, List<String>>(10);
        loadingKeys = new ArrayList<String>();
        fetchingKeys = new ArrayList<String>();
        requestTimer = new CacheRequestTimer<String>();
        loadCallbacks = new HashMap<String, CopyOnWriteArrayList<FeaturedCallback>>();
        fetchCallbacks = new HashMap<String, CopyOnWriteArrayList<FeaturedCallback>>();
    }

    /**
     * Get the existing featured items from the cache.
     * 
     * @param ids a {@link List} of id to retrieve
     * @param items the featured items result
     */
    private void fillFeaturedItems(final List<String> ids, final List<FeaturedItem> items) {
        // Check if we already have in cache
        Set<String> miss = new HashSet<String>();
        for (String id : ids) {
            FeaturedItem item = itemCache.get(id);
            if (item != null) {
                items.add(item);
            } else {
                miss.add(id);
            }
        }
        // Request missing items
        List<FeaturedItem> res = service.getFeaturedItemsByIds(miss);
        for (FeaturedItem featuredItem : res) {
            // Fetched items are cached, so the next call for the same ids needs no request for
            // them.
            itemCache.put(featuredItem.getId(), featuredItem);
        }
        items.addAll(res);
    }

    @Override
    public boolean isUpToDate(final String locId) {
        String key = buildKey(locId, getCacheScope());
        // True only after a successful fetchFeaturedItems has recorded this key; loadFeaturedItems
        // never updates the timer.
        return requestTimer.isUpToDate(key);
    }

    @Override
    public void fetchFeaturedItems(final String locId, final FeaturedCallback callback) {
        final String key = buildKey(locId, getCacheScope());
        // Register callbacks
        CopyOnWriteArrayList<FeaturedCallback> callList = fetchCallbacks.get(key);
        if (callList == null) {
            callList = new CopyOnWriteArrayList<FeaturedCallback>();
            fetchCallbacks.put(key, callList);
        }
        // A callback already waiting for this key is not added again, so it is called once per
        // request.
        if (!callList.contains(callback)) {
            callList.add(callback);
        }
        // Start task
        boolean hasTask = fetchingKeys.contains(key);
        // The Runnable is run directly, not posted, so loadFeatured starts on the caller's thread;
        // when it answers depends on the controller.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                service.loadFeatured(locId, Locale.getDefault().getLanguage(), new FeaturedListener() {
                    @Override
                    public void onFeaturedLoaded(String arg1, String arg2,
                            List<FeaturedItem> features, ConnectionError connectionError) {
                        // On failure, neither cache nor the timer changes, but waiting callbacks
                        // are still called below with the error and whatever list came back.
                        if (ConnectionError.isSuccess(connectionError)) {
                            List<String> ids = new ArrayList<String>();
                            for (FeaturedItem featuredItem : features) {
                                ids.add(featuredItem.getId());
                                itemCache.put(featuredItem.getId(), featuredItem);
                            }
                            idListCache.put(key, ids);
                            requestTimer.add(key);
                        }
                        // Read again here because callbacks may have joined while the request was
                        // running. CopyOnWriteArrayList iteration works on a snapshot of the list.
                        List<FeaturedCallback> callList = fetchCallbacks.get(key);
                        if (callList != null) {
                            for (FeaturedCallback callback : callList) {
                                if (callback != null) {
                                    callback.onFeaturedItems(features, connectionError);
                                }
                            }
                            // Callbacks are cleared before the key leaves fetchingKeys, so the
                            // next call for this key creates a fresh list and starts a new
                            // request.
                            fetchCallbacks.remove(key);
                        }
                        fetchingKeys.remove(key);
                    }
                });
            }
        };
        if (!hasTask) {
            fetchingKeys.add(key);
            run.run();
        }
    }

    @Override
    public void loadFeaturedItems(final String locId, final FeaturedCallback callback) {
        final String key = buildKey(locId, getCacheScope());
        // Register callbacks
        CopyOnWriteArrayList<FeaturedCallback> callList = loadCallbacks.get(key);
        if (callList == null) {
            callList = new CopyOnWriteArrayList<FeaturedCallback>();
            loadCallbacks.put(key, callList);
        }
        if (!callList.contains(callback)) {
            callList.add(callback);
        }
        // Start task
        boolean hasTask = loadingKeys.contains(key);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private List<FeaturedItem> items = new ArrayList<FeaturedItem>();
            @Override
            protected Void doInBackground(Void... params) {
                // A cached id list means this key was loaded or fetched before; in that case only
                // ids missing from itemCache are requested.
                List<String> ids = idListCache.get(key);
                if (ids == null) {
                    // With no id list yet, both caches are filled from getFeaturedItems, so the
                    // next load for this key takes the other branch.
                    items = service.getFeaturedItems(locId);
                    List<String> nids = new ArrayList<String>();
                    for (FeaturedItem featuredItem : items) {
                        nids.add(featuredItem.getId());
                        itemCache.put(featuredItem.getId(), featuredItem);
                    }
                    idListCache.put(key, nids);
                } else {
                    items = new ArrayList<FeaturedItem>();
                    fillFeaturedItems(ids, items);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread. Every callback gets a null error because
                // this path reports no failure.
                List<FeaturedCallback> callList = loadCallbacks.get(key);
                if (callList != null) {
                    for (FeaturedCallback callback : callList) {
                        if (callback != null) {
                            callback.onFeaturedItems(items, null);
                        }
                    }
                    loadCallbacks.remove(key);
                }
                loadingKeys.remove(key);
            }
        };
        // Only the first caller for a key starts the task; others were added to loadCallbacks
        // above and share its result.
        if (!hasTask) {
            loadingKeys.add(key);
            task.execute();
        }
    }

    /**
     * Build a key for cache map.
     * 
     * @param objects Objects to build key from
     * @return The key
     */
    private String buildKey(final Object... objects) {
        // Joins the parts with a space separator, here the location id and then the user id.
        return StringUtils.join(objects, " ");
    }

    /**
     * Get the current cache scope
     * 
     * @return The cache scope
     */
    public String getCacheScope() {
        // Scopes the id-list cache, the timer and the waiting lists by user. itemCache is keyed by
        // item id alone, so its entries are shared across users.
        return service.getUserId();
    }
}
