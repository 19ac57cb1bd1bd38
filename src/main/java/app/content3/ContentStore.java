/*
 * Interface for a keyed content store. Its load and refresh methods report through an
 * EntityLoadListener, while the two has-methods answer at once whether content exists for a key,
 * or for a key plus a locale.
 */
package app.content3;

import app.presentation.callbacks.EntityLoadListener;

import java.util.Locale;

/**
 * Loads and looks up content by key, optionally for a given locale.
 */
public interface ContentStore {
    
    void clear();

    void loadContent(String key, boolean force, EntityLoadListener listener);

    void refreshContent(String key, EntityLoadListener listener);

    void loadLocalizedContent(String key, Locale locale, boolean force, EntityLoadListener listener);

    boolean hasContent(String key);

    void loadContentForLocale(String key, Locale locale, EntityLoadListener listener);

    boolean hasLocalizedContent(String key, Locale locale);

    void refreshCategory(String key, EntityLoadListener listener);
}
