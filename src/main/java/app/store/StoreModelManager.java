/*
 * Loads a store model and its list of locales through the ContentStore found in the
 * ServiceLocator, and on request clears that store plus any LruCache. Both load methods turn an
 * empty key into one saved in preferences. They then hand an EntityLoadListener to the
 * ContentStore and translate its callbacks into StoreModelCallback or LocaleListCallback calls.
 * Each listener keeps a firstCall flag, so it starts at most one follow-up load: a locale load for
 * the model when no localized content exists, or a reload or category refresh for locales after a
 * connection or session error.
 */
package app.store;

import android.content.Context;
import android.util.LruCache;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.types.StringUtils;

import app.content3.ContentStore;
import app.presentation.callbacks.EntityLoadListener;
import app.ixvetia.CyneZaPrefs;
import app.store.service.StoreModelService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StoreModelManager implements StoreModelService {

    private final Context context;
    /**
     * Looked up once at construction, so a ContentStore registered in the ServiceLocator later is
     * not seen by this instance.
     */
    private final ContentStore modelService;

    public StoreModelManager(Context context) {
        this.context = context;
        this.modelService = ServiceLocator.getInstance().getService(ContentStore.class);
    }

    //<editor-fold desc="Public Methods">

    @Override
    public void clearCache() {
        // The ContentStore and the LruCache may be absent from the ServiceLocator, so each is
        // cleared only when present.
        if(this.modelService != null) {
            this.modelService.clear();
        }
        LruCache lruCache = ServiceLocator.getInstance().getService(LruCache.class);
        if(lruCache != null) {
            lruCache.evictAll();
        }

    }

    @Override
    public void loadStoreModel(final String key, final Locale locale, final StoreModelCallback callback) {

        String usedKey = key;
        // A null or empty key falls back to the key an earlier model load saved; if nothing was
        // saved the preference default is used.
        if(StringUtils.isNullOrEmpty(key)) {
            usedKey = CyneZaPrefs.getStringPref(context, "store_model_shared_preferences_key", "");
        }

        final String finalUsedKey = usedKey;
        // The same listener is passed to loadContentForLocale below, so the follow-up result comes
        // back here with firstCall already false.
        EntityLoadListener entityListener = new EntityLoadListener() {

            private boolean firstCall = true;

            @Override
            public void onEntityError(Stitch stitch, ConnectionError connectionError) {

                // Persist key to later retrieve
                if(StringUtils.isNullOrEmpty(key) && stitch != null) {
                    // Tests the caller's key, not finalUsedKey, so an explicitly given key is
                    // never written.
                    CyneZaPrefs.putStringPref(StoreModelManager.this.context, "store_model_shared_preferences_key", stitch.getKey());
                }

                // Runs before any callback, so the stitch handed to onLoaded already lacks every
                // widget whose isClickable() returns true.
                removeHiddenWidgets(stitch);

                if (callback != null) {

                    // Only a null stitch with a non-success error reaches onError; a null stitch
                    // with a success result continues and may still start the locale load.
                    if (stitch == null && !ConnectionError.isSuccess(connectionError)) {
                        callback.onError(connectionError);
                    } else {

                        // Checks with the resolved key, so a missing key is looked up as the
                        // saved one.
                        boolean localizedContentExists = StoreModelManager.this.modelService.hasLocalizedContent(finalUsedKey, locale);

                        // Also call onStoreModelLoaded when stitch data is null but a localized
                        // version already exists
                        if (stitch != null || localizedContentExists) {
                            callback.onLoaded(stitch, firstCall, connectionError);
                        }

                        // Load the content for the locale when no localized version exists yet
                        if(!localizedContentExists && firstCall) {
                            StoreModelManager.this.modelService.loadContentForLocale(finalUsedKey, locale, this);
                        }
                    }

                }
                // Cleared after the branches, so only the first delivery can start
                // loadContentForLocale. For example, a first call with no localized content gives
                // onLoaded true (if the stitch is non-null) and starts the locale load, whose
                // result then arrives with false and starts nothing.
                firstCall = false;
            }

            @Override
            public void onEntitiesError(List<Stitch> list, ConnectionError connectionError) {
                // Nothing to do here
            }
        };

        // Results arrive through entityListener.onEntityError for both success and failure;
        // onEntitiesError is ignored for this load.
        this.modelService.loadLocalizedContent(usedKey, locale, true, entityListener);

    }

    @Override
    public void loadLocales(final String key, final LocaleListCallback callback) {

        String usedKey = key;
        if(StringUtils.isNullOrEmpty(key)) {
            usedKey = CyneZaPrefs.getStringPref(this.context, "store_model_shared_preferences_key", "");
        }

        final String finalUsedKey = usedKey;
        EntityLoadListener localesListener = new EntityLoadListener() {

            // Limits retries to one: it is set false on the first success or the first retry, so a
            // later failure goes to onError.
            private boolean firstCall = true;

            @Override
            public void onEntitiesError(List<Stitch> list, ConnectionError connectionError) {
                if (callback != null) {
                    if(ConnectionError.isSuccess(connectionError)) {
                        firstCall = false;
                        List<Locale> locales = new ArrayList<>();
                        if(list != null) {
                            for(Stitch stitch : list) {
                                if(stitch != null) {
                                    // Splits on the hyphen: "en" gives Locale("en") and "en-US"
                                    // gives Locale("en", "US"); any parts after the second are
                                    // dropped.
                                    String[] splitLocale = stitch.getLocale().split("-");
                                    if(splitLocale.length == 1) {
                                        locales.add(new Locale(splitLocale[0]));
                                    } else {
                                        locales.add(new Locale(splitLocale[0], splitLocale[1]));
                                    }
                                }
                            }
                        }
                        callback.onLoaded(locales, connectionError);
                    } else if(isReconnectNeeded(connectionError) && firstCall) {
                        // Reached only on the first failure that isReconnectNeeded accepts; the
                        // retry reuses this listener, so its outcome returns here.
                        firstCall = false;
                        if(StoreModelManager.this.modelService.hasContent(finalUsedKey)) {
                            StoreModelManager.this.modelService.loadContent(finalUsedKey, false, this);
                        } else {
                            StoreModelManager.this.modelService.refreshCategory(finalUsedKey, this);
                        }
                    } else {
                        callback.onError(connectionError);
                    }
                }
            }

            @Override
            public void onEntityError(Stitch stitch, ConnectionError connectionError) {
                // Nothing to do
            }
        };

        // hasContent, refreshCategory and loadContent all get the resolved key.
        if(!this.modelService.hasContent(usedKey)) {
            this.modelService.refreshCategory(usedKey, localesListener);
        } else {
            this.modelService.loadContent(usedKey, false, localesListener);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Private Methods">

    private boolean isReconnectNeeded(ConnectionError connectionError) {
        // The non-short-circuit | evaluates all three terms; the connection check only matters for
        // a null error. A null error with checkInternetConnection false gives true, and a
        // NoSessionError gives true whatever the connectivity.
        return (connectionError == null && !Internet.checkInternetConnection(this.context)) |
                (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) |
                (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoSessionError);
    }

    /**
     * Removes entries from the list returned by getWidgetsInterfaces through its iterator, which
     * avoids a ConcurrentModificationException; null entries are kept.
     */
    private void removeHiddenWidgets(Stitch stitch) {
        if(stitch != null) {
            List<StitchWidgetInterface> stitchWidgetInterfaces = stitch.getWidgetsInterfaces();
            if(stitchWidgetInterfaces != null && !stitchWidgetInterfaces.isEmpty()) {
                Iterator<StitchWidgetInterface> iterator = stitchWidgetInterfaces.iterator();
                while (iterator.hasNext()) {
                    StitchWidgetInterface widgetInterface = iterator.next();
                    if(widgetInterface != null && widgetInterface.isClickable()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    //</editor-fold>

}
