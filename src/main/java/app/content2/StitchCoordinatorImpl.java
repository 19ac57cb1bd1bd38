/*
 * Coordinates Stitch content between a remote StitchService, the StitchStorage database and two
 * memory caches: stitch entities by id, and stitch id lists by request key. Local loads run an
 * AsyncTask that tries memory, falls back to the database and notifies listeners in onPostExecute.
 * Remote fetches pass a fetch runnable to the service, and its callback starts a convert task that
 * fills the caches, marks a request timer and notifies through notifyLocalizedCallbacks or
 * notifyStoreModelCallbacks. For each operation, a listener map and a pending list keyed by cache
 * key make repeat calls join the running one until notification clears both.
 */
package app.content2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.Widget;
import com.ralvavan.stitch.presentation.entity.WidgetBanner;
import com.ralvavan.stitch.presentation.entity.WidgetContainer;
import com.ralvavan.stitch.presentation.service.exception.StitchServiceNotInitializedException;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.types.StringUtils;

import app.data.dao.ArticleDao;
import app.data.dao.KeyedDao;
import app.content.LayoutType;
import app.presentation.callbacks.EntityLoadListener;
import app.stitch.service.StitchService;
import app.sorting.PageOrderComparator;
import app.store2.StitchStorage;
import app.content3.ContentStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * StitchCoordinatorImpl is the core coordinator between remote and local data.
 */
public class StitchCoordinatorImpl implements ContentStore {
    protected static final Pattern YOUTUBE_PATTERN = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtube\\.com\\/watch\\?v=([0-9a-zA-Z-_]*)");
    protected static final Pattern YOUTU_BE_PATTERN = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtu\\.be\\/([0-9a-zA-Z-_]*)");

    /** When set, listeners of remote fetches are notified on the main thread. */
    boolean notifyOnMainThread = true;
    final StitchStorage storage;
    final StitchService stitchService;
    private final WidgetEntityMapper widgetMapper;
    /**
     * Maps a cache key from buildCacheKey to the stitch ids last resolved for it. A LOCALIZED key
     * holds all localizations, and a STORE_MODEL key holds exactly one id.
     */
    final CacheService<String, List<String>> idCache;
    /**
     * Stitch entities by stitch id; filled by loads, fetches and storeStitchIfAbsent, and read
     * through getStitchesByIds and updateLocaleVariants.
     */
    final Map<String, Stitch> cache;
    /**
     * Cache keys with an operation in flight, one list per kind: local all-localization loads,
     * local single loads, and the two remote fetches. While a key is present, a new call for it
     * only adds its listener.
     */
    private final List<String> pendingStoreModelLoads;
    private final List<String> pendingLocalizedLoads;
    private final List<String> pendingStoreModelFetches;
    private final List<String> pendingLocalizedFetches;
    /**
     * Each timer receives a cache key after a successful remote conversion; hasLocalizedContent
     * and hasContent ask it whether that key is up to date.
     */
    final CacheRequestTimer<String> storeModelTimer;
    final CacheRequestTimer<String> localizedTimer;
    /**
     * Listeners waiting per cache key, kept apart for each of the four operations. Each list is
     * removed once its listeners are notified, and CopyOnWriteArrayList lets a listener be added
     * while another thread iterates.
     */
    private final Map<String, CopyOnWriteArrayList<EntityLoadListener>> storeModelLoadListeners;
    private final Map<String, CopyOnWriteArrayList<EntityLoadListener>> localizedLoadListeners;
    private final Map<String, CopyOnWriteArrayList<EntityLoadListener>> storeModelFetchListeners;
    private final Map<String, CopyOnWriteArrayList<EntityLoadListener>> localizedFetchListeners;

    public StitchCoordinatorImpl(Context context) {
        this.storage = new StitchStorage(context);
        this.stitchService = ServiceLocator.getInstance().getService(StitchService.class);
        // Construction fails with StitchServiceNotInitializedException when the ServiceLocator has
        // no StitchService, since every remote fetch goes through it.
        if (this.stitchService == null) {
            throw new StitchServiceNotInitializedException();
        }
        this.widgetMapper = new WidgetEntityMapper();
        this.idCache = new CacheService<>(100);
        this.cache = new HashMap();
        this.pendingStoreModelLoads = new ArrayList();
        this.pendingLocalizedLoads = new ArrayList();
        this.pendingStoreModelFetches = new ArrayList();
        this.pendingLocalizedFetches = new ArrayList();
        this.storeModelTimer = new CacheRequestTimer<>();
        this.localizedTimer = new CacheRequestTimer<>();
        this.storeModelLoadListeners = new HashMap();
        this.localizedLoadListeners = new HashMap();
        this.storeModelFetchListeners = new HashMap();
        this.localizedFetchListeners = new HashMap();
    }

    /**
     * Removes the widget rows stored under the stitch id from each DAO returned by
     * storage.getDaos(); a null or empty id does nothing, so no blank-key delete reaches the
     * tables.
     */
    final void deleteWidgets(String key) {
        if (!TextUtils.isEmpty(key)) {
            for (KeyedDao dao : this.storage.getDaos()) {
                dao.deleteByKey(key);
            }
        }
    }

    /**
     * For banner-rendered widgets whose values are still null, parses the parallax element id JSON
     * array string into a list; a blank or "null" string gives an empty list. The cast relies on
     * the Banner render meaning the entity is a WidgetBanner.
     */
    private void resolveBannerParallaxIds(Widget abstractContentEntity) {
        if (LayoutType.Banner.equals(abstractContentEntity.getRender())) {
            WidgetBanner widgetBanner = (WidgetBanner) abstractContentEntity;
            if (widgetBanner.getValues() == null) {
                if (!isNullOrEmpty(widgetBanner.getParallaxElementIdsString())) {
                    widgetBanner.setParallaxElementIdList(JsonUtils.createListFromJsonArray(widgetBanner.getParallaxElementIdsString()));
                } else {
                    widgetBanner.setParallaxElementIdList(new ArrayList());
                }
            }
        }
    }

    /**
     * Fills only containers whose id list exists but is empty, so ids already parsed in
     * collectItemsForStitch are kept; a null id list is left as it is.
     */
    private void resolveContainerWidgetIds(Widget abstractContentEntity) {
        if (abstractContentEntity instanceof WidgetContainer) {
            WidgetContainer widgetContainer = (WidgetContainer) abstractContentEntity;
            if (widgetContainer.getWidgetIds() != null && widgetContainer.getWidgetIds().isEmpty()) {
                if (!isNullOrEmpty(widgetContainer.getWidgetIDsString())) {
                    widgetContainer.setWidgetIds(JsonUtils.createListFromJsonArray(widgetContainer.getWidgetIDsString()));
                } else {
                    widgetContainer.setWidgetIds(new ArrayList());
                }
            }
        }
    }

    /**
     * Parses the extra-fields JSON object string into a map only while no map is set; a blank or
     * "null" string gives an empty map.
     */
    private void resolveExtraFields(Widget contentEntity) {
        if (contentEntity.getExtraFields() == null) {
            if (!isNullOrEmpty(contentEntity.getExtraFieldsString())) {
                contentEntity.setExtraFields(JsonUtils.dictionaryWithJsonString(contentEntity.getExtraFieldsString()));
            } else {
                contentEntity.setExtraFields(new HashMap());
            }
        }
    }

    /**
     * Like the other resolvers, sets the image id list from the stored JSON array string, or an
     * empty list when that string is blank or "null".
     */
    private void resolveImageIds(Widget contentEntity) {
        if (contentEntity.getTags() == null) {
            if (!isNullOrEmpty(contentEntity.getImageIdsString())) {
                contentEntity.setImageIdList(JsonUtils.createListFromJsonArray(contentEntity.getImageIdsString()));
            } else {
                contentEntity.setImageIdList(new ArrayList());
            }
        }
    }

    /**
     * Sets the references from the stored JSON array string, or an empty list when that string is
     * blank or "null".
     */
    private void resolveReferences(Widget contentEntity) {
        if (contentEntity.getImages() == null) {
            if (!isNullOrEmpty(contentEntity.getReferencesString())) {
                contentEntity.setReferences(JsonUtils.createListFromJsonArray(contentEntity.getReferencesString()));
            } else {
                contentEntity.setReferences(new ArrayList());
            }
        }
    }

    /**
     * Maps string ids into Stitch entities.
     * @param ids stitch ids
     * @return cached Stitches for those ids
     */
    private List<Stitch> getStitchesByIds(List<String> ids) {
        // Each id is looked up in the entity cache and misses are skipped, so the result can be
        // shorter than the input: ids [a, b] with only a cached give [a]. A null id list gives an
        // empty list.
        List<Stitch> arrayList = new ArrayList();
        if (ids != null) {
            for (String str : ids) {
                Stitch stitch = this.cache.get(str);
                if (stitch != null) {
                    arrayList.add(stitch);
                }
            }
        }
        return arrayList;
    }

    /**
     * Compares Locale.getLanguage(), e.g. "fr", case-insensitively with each stored locale, and
     * the first match returns at once. Otherwise the last row flagged default wins, and with no
     * default the first row is used. For French and rows [en default, de], en is returned; for
     * rows [de, es], de is returned. With no stored rows the result is null.
     */
    private Stitch selectStitchForLocale(String key, Locale locale, boolean attachWidgets) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        List<Stitch> stitches = this.storage.getConfigDao().findByQuery("key", key);
        Stitch stitch = null;
        if (stitches != null && !stitches.isEmpty()) {
            for (Stitch candidate : stitches) {
                if (locale.getLanguage().equalsIgnoreCase(candidate.getLocale())) {
                    attachItems(candidate, attachWidgets);
                    return candidate;
                }
                if (candidate.getDefault()) {
                    attachItems(candidate, attachWidgets);
                    stitch = candidate;
                }
            }
            if (stitch == null && !stitches.isEmpty()) {
                stitch = stitches.get(0);
                attachItems(stitch, attachWidgets);
            } else if (stitch == null && stitches.size() > 1) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "SMCoodinatorImpl", "Can't select a suitable Stitch for locale " + locale);
            }
        }
        return stitch;
    }

    /**
     * Returns every stored localization of the key as the DAO gives it, attaching widgets to each
     * one only when asked.
     */
    private List<Stitch> loadStitchesByKey(String key, boolean attachItems) {
        List<Stitch> stitches = this.storage.getConfigDao().findByQuery("key", key);
        if (stitches != null && !stitches.isEmpty()) {
            for (Stitch stitch : stitches) {
                attachItems(stitch, attachItems);
            }
        }
        return stitches;
    }

    /**
     * Reads the rows stored under the stitch id from each DAO in storage order. ArticleDao rows
     * are treated as containers: their id lists are parsed from JSON and they are held back until
     * the end. Rows from each later DAO that a container lists become its children and leave the
     * top level. Rows from DAOs read before ArticleDao are never nested.
     */
    private List<Widget> collectItemsForStitch(Stitch stitch) {
        List<Widget> arrayList = new ArrayList();
        List findByKey;
        List<WidgetContainer> containers = new ArrayList();
        for (KeyedDao keyedDao : this.storage.getDaos()) {
            findByKey = keyedDao.findByKey(stitch.getStitchId());
            if (keyedDao instanceof ArticleDao) {
                for (Widget widget : (List<Widget>) findByKey) {
                    WidgetContainer widgetContainer = (WidgetContainer) widget;
                    widgetContainer.setWidgetIds(JsonUtils.createListFromJsonArray(widgetContainer.getWidgetIDsString()));
                    containers.add(widgetContainer);
                }
            } else {
                // For example, a container listing [w1, w2] and a later DAO returning w1 and w3
                // give the container child w1 and leave w3 at the top level.
                if (!containers.isEmpty()) {
                    for (WidgetContainer container : containers) {
                        List<Widget> children = new ArrayList();
                        for (Widget widget : (List<Widget>) findByKey) {
                            if (container.getWidgetIds().contains(widget.getId())) {
                                children.add(widget);
                            }
                        }
                        resolveItems(children, stitch);
                        container.getWidgets().addAll(children);
                        // Children are removed after each container, so a widget listed by two
                        // containers goes only to the first one read.
                        findByKey.removeAll(children);
                    }
                }
                arrayList.addAll(findByKey);
            }
        }
        arrayList.addAll(containers);
        // Containers and plain widgets are ordered together, then every top-level item is
        // resolved; children were resolved when they were nested.
        Collections.sort(arrayList, new PageOrderComparator());
        resolveItems(arrayList, stitch);
        return arrayList;
    }

    /**
     * Gives a single-stitch fetch result to each listener under the cache key through
     * onEntityError. The stitch is null on failure, and the error is the service's value, which on
     * success is one ConnectionError.isSuccess accepted.
     */
    final void notifyStoreModelCallbacks(String cacheKey, Stitch stitch, ConnectionError error) {
        List list = (List) this.storeModelFetchListeners.get(cacheKey);
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                EntityLoadListener entityLoadListener = (EntityLoadListener) it.next();
                if (entityLoadListener != null) {
                    entityLoadListener.onEntityError(stitch, error);
                }
            }
            // Dropping the listener list and then the pending key means the next call for this key
            // registers new listeners and starts a new fetch.
            this.storeModelFetchListeners.remove(cacheKey);
        }
        this.pendingStoreModelFetches.remove(cacheKey);
    }

    /**
     * Same delivery for all-localization fetches: each listener gets onEntitiesError with the
     * list, which is null on failure, and the error.
     */
    final void notifyLocalizedCallbacks(String cacheKey, List<Stitch> stiches, ConnectionError error) {
        List list = (List) this.localizedFetchListeners.get(cacheKey);
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                EntityLoadListener entityLoadListener = (EntityLoadListener) it.next();
                if (entityLoadListener != null) {
                    entityLoadListener.onEntitiesError(stiches, error);
                }
            }
            this.localizedFetchListeners.remove(cacheKey);
        }
        this.pendingLocalizedFetches.remove(cacheKey);
    }

    /**
     * Replaces a stitch's stored content. Old widget rows are deleted first so that widgets no
     * longer in the stitch do not remain, then the stitch row is created or updated. If the stitch
     * has widgets, ContentGrouper splits them by type and each group is saved through its own DAO.
     */
    final void saveStitch(Stitch stitch) {
        deleteWidgets(stitch.getStitchId());
        this.storage.getConfigDao().createOrUpdate(stitch);
        if (stitch.getWidgets() != null) {
            ContentGrouper contentGrouper = new ContentGrouper(stitch.getWidgets()).build();
            this.storage.getSessionDao().saveAll(contentGrouper.getBanners());
            this.storage.getContentDao().saveAll(contentGrouper.getLists());
            this.storage.getPageDao().saveAll(contentGrouper.getPagers());
            this.storage.getMediaDao().saveAll(contentGrouper.getNatives());
            this.storage.getDownloadDao().saveAll(contentGrouper.getVideoBanners());
            this.storage.getIssueDao().saveAll(contentGrouper.getWebBanners());
            this.storage.getTagDao().saveAll(contentGrouper.getGrids());
            this.storage.getStatsDao().saveAll(contentGrouper.getCards());
            this.storage.getArticleDao().saveAll(contentGrouper.getSubscriptions());
            this.storage.getBookmarkDao().saveAll(contentGrouper.getRichTexts());
        }
    }

    /**
     * Inserts the row only if it is missing, and caches the entity only when its id is non-empty
     * and not cached yet, so an entity already cached under that id is kept.
     */
    final void storeStitchIfAbsent(Stitch stitch) {
        this.storage.getConfigDao().createIfNotExists(stitch);
        if (stitch != null && !TextUtils.isEmpty(stitch.getStitchId()) && !this.cache.containsKey(stitch.getStitchId())) {
            this.cache.put(stitch.getStitchId(), stitch);
        }
    }

    /**
     * Links the widget to its stitch and expands each JSON string column into its list or map
     * field.
     */
    private void resolveWidget(Widget abstractContentEntity, Stitch stitch) {
        abstractContentEntity.setStitch(stitch);
        resolveImageIds(abstractContentEntity);
        resolveBannerParallaxIds(abstractContentEntity);
        resolveExtraFields(abstractContentEntity);
        resolveReferences(abstractContentEntity);
        resolveContainerWidgetIds(abstractContentEntity);
    }

    private void resolveItems(List<Widget> widgets, Stitch stitch) {
        for (Widget abstractContentEntity : widgets) {
            resolveWidget(abstractContentEntity, stitch);
        }
    }

    /** Builds a Stitch hierarchy from the stitch info object. */
    final Stitch toStitchEntity(StitchInfo stitchInfo) {
        Stitch stitch = new Stitch();
        stitch.setStitchId(stitchInfo.getId());
        stitch.setDisplayName(stitchInfo.getDisplayName());
        stitch.setDefault(stitchInfo.isDefault());
        // The locale is taken from the info's getLanguage2 value, which selectStitchForLocale
        // later compares with Locale.getLanguage().
        stitch.setLocale(stitchInfo.getLanguage2());
        stitch.setHasLocalisationsSwitch(stitchInfo.isLocalizationsSwitch());
        stitch.setKey(stitchInfo.getKey());
        stitch.setWidgets(mapItems(stitch, stitchInfo.getWidgets()));
        return stitch;
    }

    /**
     * Converts each widget info through the WidgetEntityMapper, linked to the new stitch; a null
     * info list yields an empty list rather than null.
     */
    private List<Widget> mapItems(Stitch stitch, List<WidgetInfo> infos) {
        List<Widget> entities = new ArrayList();
        if (infos != null) {
            for (WidgetInfo widgetInfo : infos) {
                entities.add(this.widgetMapper.convertWidget(stitch, widgetInfo));
            }
        }
        return entities;
    }

    /**
     * Copies display name, localisation switch and default flag of the latest stitch
     * to its other localized variants.
     * @param stitch the latest stitch
     */
    final void updateLocaleVariants(Stitch stitch) {
        if (stitch != null && !TextUtils.isEmpty(stitch.getKey())) {
            boolean newIsDefault = stitch.getDefault();
            // Hands the key, locale, default flag, display name and switch to the config DAO in
            // one call before the cached entities are changed.
            this.storage.getConfigDao().updateFields(stitch.getKey(), stitch.getLocale(), stitch.getDefault(), stitch.getDisplayName(), stitch.getHasLocalisationsSwitch());
            for (Stitch cached : this.cache.values()) {
                if (!stitch.getLocale().equals(cached.getLocale()) && stitch.getStitchId().equals(cached.getStitchId())) {
                    cached.setDisplayName(stitch.getDisplayName());
                    cached.setHasLocalisationsSwitch(stitch.getHasLocalisationsSwitch());
                    if (newIsDefault) {
                        cached.setDefault(false);
                    }
                }
            }
        }
    }

    /**
     * Resets the request timers.
     */
    @Override
    public void clear() {
        if (this.storeModelTimer != null) {
            this.storeModelTimer.clear();
        }
        if (this.localizedTimer != null) {
            this.localizedTimer.clear();
        }
    }

    /**
     * Loads all localizations of the content from the cache or the local database.
     * @param stitchKey unique key of the content
     * @param attachItems Load children
     * @param entityLoadListener a callback to receive the result, may return null in success case
     */
    @Override
    public void loadContent(final String stitchKey, final boolean attachItems, EntityLoadListener entityLoadListener) {
        // The listener is registered once per cache key, so the same listener added twice while a
        // load is running is notified once.
        final String cacheKey = buildCacheKey("LOCALIZED_CACHE_KEY", stitchKey);
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.localizedLoadListeners.get(cacheKey);
        if (copyOnWriteArrayList == null) {
            copyOnWriteArrayList = new CopyOnWriteArrayList();
            this.localizedLoadListeners.put(cacheKey, copyOnWriteArrayList);
        }
        if (!copyOnWriteArrayList.contains(entityLoadListener)) {
            copyOnWriteArrayList.add(entityLoadListener);
        }
        // Read before the task is built. When a load for this key is already running, the new task
        // is never executed, and this listener is served by the running task, whose onPostExecute
        // reads the listener map only when it finishes.
        final boolean contains = this.pendingLocalizedLoads.contains(cacheKey);
        AsyncTask<Void, Void, List<Stitch>> task = new AsyncTask<Void, Void, List<Stitch>>() {
            @Override
            protected List<Stitch> doInBackground(Void... voidArr) {
                // Memory is tried first; an empty result sends the read to the database, with
                // widgets attached only when attachItems is set.
                List<Stitch> stitches = StitchCoordinatorImpl.this.getStitchesByIds((List) StitchCoordinatorImpl.this.idCache.get(cacheKey));
                if (stitches == null || stitches.isEmpty()) {
                    stitches = StitchCoordinatorImpl.this.loadStitchesByKey(stitchKey, attachItems);
                }
                List<String> ids = new ArrayList();
                for (Stitch stitch : stitches) {
                    if (stitch != null) {
                        // Every found stitch is cached by id and the key's id list is replaced, so
                        // the next call for this key can be served from memory.
                        StitchCoordinatorImpl.this.cache.put(stitch.getStitchId(), stitch);
                        ids.add(stitch.getStitchId());
                    }
                }
                StitchCoordinatorImpl.this.idCache.put(cacheKey, ids);
                return stitches;
            }

            @Override
            protected void onPostExecute(List<Stitch> list) {
                // Runs on the main thread; each listener gets the list with
                // ConnectionError.NO_ERROR, and the key's listeners are then dropped.
                List<EntityLoadListener> listeners = (List) StitchCoordinatorImpl.this.localizedLoadListeners.get(cacheKey);
                if (listeners != null) {
                    for (EntityLoadListener listener : listeners) {
                        if (listener != null) {
                            listener.onEntitiesError(list, ConnectionError.NO_ERROR);
                        }
                    }
                    StitchCoordinatorImpl.this.localizedLoadListeners.remove(cacheKey);
                }
                StitchCoordinatorImpl.this.pendingLocalizedLoads.remove(cacheKey);
            }
        };
        if (!contains) {
            this.pendingLocalizedLoads.add(cacheKey);
            task.execute(new Void[0]);
        }
    }

    /**
     * Fetches localized content. Load nested items according to the flag.
     * @param stitchKey unique key of the content
     * @param locale Desired locale
     * @param attachItems Load children
     * @param entityLoadListener a callback to receive the result, may return null in success case
     */
    @Override
    public void loadLocalizedContent(final String stitchKey, final Locale locale, final boolean attachItems, EntityLoadListener entityLoadListener) {
        // The key includes the locale; a null locale adds nothing to it.
        final String cacheKey = buildCacheKey("STORE_MODEL_CACHE_KEY", stitchKey, locale);
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.storeModelLoadListeners.get(cacheKey);
        if (copyOnWriteArrayList == null) {
            copyOnWriteArrayList = new CopyOnWriteArrayList();
            this.storeModelLoadListeners.put(cacheKey, copyOnWriteArrayList);
        }
        if (!copyOnWriteArrayList.contains(entityLoadListener)) {
            copyOnWriteArrayList.add(entityLoadListener);
        }
        // As in loadContent, a key that is already loading only gains the listener and the new
        // task is discarded.
        final boolean contains = this.pendingStoreModelLoads.contains(cacheKey);
        AsyncTask<Void, Void, Stitch> task = new AsyncTask<Void, Void, Stitch>() {
            @Override
            protected Stitch doInBackground(Void... voidArr) {
                Stitch stitch = null;
                // Only the first cached id is used, because a STORE_MODEL key is bound to a single
                // stitch.
                List stitches = StitchCoordinatorImpl.this.getStitchesByIds((List) StitchCoordinatorImpl.this.idCache.get(cacheKey));
                if (!(stitches == null || stitches.isEmpty())) {
                    stitch = (Stitch) stitches.get(0);
                }
                if (stitch == null) {
                    stitch = StitchCoordinatorImpl.this.selectStitchForLocale(stitchKey, locale, attachItems);
                } else if (stitch.getWidgets() == null || stitch.getWidgets().isEmpty()) {
                    StitchCoordinatorImpl.this.attachItems(stitch, attachItems);
                }
                if (stitch != null) {
                    // Binds the key to exactly this stitch id, which the memory-first read above
                    // uses on the next call.
                    StitchCoordinatorImpl.this.idCache.put(cacheKey, Collections.singletonList(stitch.getStitchId()));
                    StitchCoordinatorImpl.this.cache.put(stitch.getStitchId(), stitch);
                }
                return stitch;
            }

            @Override
            protected void onPostExecute(Stitch stitch) {
                // Each listener receives the chosen stitch, or null when the key has no stored
                // row, with ConnectionError.NO_ERROR.
                List<EntityLoadListener> list = (List) StitchCoordinatorImpl.this.storeModelLoadListeners.get(cacheKey);
                if (list != null) {
                    for (EntityLoadListener listener : list) {
                        if (listener != null) {
                            listener.onEntityError(stitch, ConnectionError.NO_ERROR);
                        }
                    }
                    StitchCoordinatorImpl.this.storeModelLoadListeners.remove(cacheKey);
                }
                StitchCoordinatorImpl.this.pendingStoreModelLoads.remove(cacheKey);
            }
        };
        if (!contains) {
            this.pendingStoreModelLoads.add(cacheKey);
            task.execute(new Void[0]);
        }
    }

    /**
     * Tells whether the localizations of the given Stitch key were fetched and are still up to date.
     */
    @Override
    public boolean hasContent(String stitchKey) {
        // Uses the same key that LocalizedConvertTask adds to localizedTimer after a successful
        // refreshCategory.
        return this.localizedTimer.isUpToDate(buildCacheKey("LOCALIZED_CACHE_KEY", stitchKey));
    }

    /**
     * Fetches localized content from remote.
     * @param stitchKey unique key of the content
     * @param locale Desired locale
     * @param entityLoadListener a callback to receive the result, may return null in success case
     */
    @Override
    public void loadContentForLocale(String stitchKey, Locale locale, EntityLoadListener entityLoadListener) {
        // Shares its cache key with loadLocalizedContent, but keeps listeners in the separate
        // fetch map, so local and remote listeners for one key are notified separately.
        String cacheKey = buildCacheKey("STORE_MODEL_CACHE_KEY", stitchKey, locale);
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.storeModelFetchListeners.get(cacheKey);
        if (copyOnWriteArrayList == null) {
            copyOnWriteArrayList = new CopyOnWriteArrayList();
            this.storeModelFetchListeners.put(cacheKey, copyOnWriteArrayList);
        }
        if (!copyOnWriteArrayList.contains(entityLoadListener)) {
            copyOnWriteArrayList.add(entityLoadListener);
        }
        Runnable storeModelFetchRunnanle = new StoreModelFetchRunnable(this, stitchKey, locale, cacheKey);
        // When the key is already pending, only the listener is added and the runnable built above
        // is discarded. notifyStoreModelCallbacks removes the key on both success and failure.
        if (!this.pendingStoreModelFetches.contains(cacheKey)) {
            this.pendingStoreModelFetches.add(cacheKey);
            runTask(storeModelFetchRunnanle);
        }
    }

    /**
     * Tells whether the content for {@code stitchKey} with given {@code locale} was fetched and is still up to date.
     */
    @Override
    public boolean hasLocalizedContent(String stitchKey, Locale locale) {
        // Checks the mark that StoreModelConvertTask sets after a successful loadContentForLocale
        // for the same key and locale.
        return this.storeModelTimer.isUpToDate(buildCacheKey("STORE_MODEL_CACHE_KEY", stitchKey, locale));
    }

    /**
     * Fetches all localizations of the content from remote.
     * @param stitchKey unique key of the content
     * @param entityLoadListener a callback to receive the result, may return null in success case
     */
    @Override
    public void refreshCategory(String stitchKey, EntityLoadListener entityLoadListener) {
        String cacheKey = buildCacheKey("LOCALIZED_CACHE_KEY", stitchKey);
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.localizedFetchListeners.get(cacheKey);
        if (copyOnWriteArrayList == null) {
            copyOnWriteArrayList = new CopyOnWriteArrayList();
            this.localizedFetchListeners.put(cacheKey, copyOnWriteArrayList);
        }
        if (!copyOnWriteArrayList.contains(entityLoadListener)) {
            copyOnWriteArrayList.add(entityLoadListener);
        }
        Runnable localizedFetchRunnable = new LocalizedFetchRunnable(this, stitchKey, cacheKey);
        // A running fetch for the key only gains the listener; notifyLocalizedCallbacks removes
        // the pending key when the fetch ends, whether it succeeded or failed.
        if (!this.pendingLocalizedFetches.contains(cacheKey)) {
            this.pendingLocalizedFetches.add(cacheKey);
            runTask(localizedFetchRunnable);
        }
    }

    /**
     * Runs the fetch runnable on the calling thread; the callbacks then move the conversion to the
     * thread pool.
     */
    private void runTask(Runnable runnable) {
        runnable.run();
    }

    /**
     * Joins the parts through StringUtils.join with a single-space separator; the leading tag
     * keeps LOCALIZED and STORE_MODEL keys for the same Stitch key apart.
     */
    private String buildCacheKey(Object... objArr) {
        return StringUtils.join(objArr, " ");
    }

    private void attachItems(Stitch stitch, boolean attachItems) {
        if (attachItems) {
            stitch.setWidgets(collectItemsForStitch(stitch));
        }
    }

    /**
     * Passes a null locale, which selectStitchForLocale replaces with Locale.getDefault() when the
     * database is read.
     */
    public void loadStoreModelDefault(String stitchKey, boolean attachItems, EntityLoadListener entityLoadListener) {
        loadLocalizedContent(stitchKey, null, attachItems, entityLoadListener);
    }

    /**
     * Treats the literal text "null" in any letter case like an empty value, so a column holding
     * "NULL" resolves to an empty list or map in the resolvers.
     */
    public boolean isNullOrEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
    }

    @Override
    public void refreshContent(String stitchKey, EntityLoadListener entityLoadListener) {
        loadStoreModelDefault(stitchKey, true, entityLoadListener);
    }
}
