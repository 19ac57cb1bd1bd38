package app.store.service;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Locale;

/**
 * Loads a store model (the stitch of a store screen) in a locale, and the locales it exists in
 * (StoreModelManager implements it; the store and stitch fragments use it).
 */
public interface StoreModelService {

    interface StoreModelCallback {
        void onLoaded(Stitch storeModel, boolean firstCall, ConnectionError error);

        void onError(ConnectionError error);
    }

    interface LocaleListCallback {
        void onLoaded(List<Locale> locales, ConnectionError error);

        void onError(ConnectionError error);
    }

    void clearCache();

    void loadStoreModel(String key, Locale locale, StoreModelCallback callback);

    void loadLocales(String key, LocaleListCallback callback);
}
