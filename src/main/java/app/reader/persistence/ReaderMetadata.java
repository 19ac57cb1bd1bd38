/*
 * Keeps one metadata object per name, each backed by an EntriesPersistor whose directory is that
 * name, and exposes an ordered map of metadata keys. Construction fills the map with a fixed set
 * of keys set to null, then overlays any values found in the persisted metadata section.
 * Instances, persistors and metadata maps are held in static concurrent maps keyed by name.
 */
package app.reader.persistence;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReaderMetadata {
    private String name;
    /**
     * Instances keyed by name; forName reuses an existing entry instead of building a new one.
     */
    private static Map<String, ReaderMetadata> instances = new ConcurrentHashMap<>();
    private static ReaderMetadata lastAccessed;
    private static Map<String, EntriesPersistor> persistors = new ConcurrentHashMap<>();
    /**
     * The LinkedHashMap values keep insertion order, so the default keys come first in the order
     * putDefaultKeys adds them, followed by any extra persisted keys.
     */
    private static Map<String, Map<String, String>> metadataByName = new ConcurrentHashMap<>();

    private ReaderMetadata(String name) {
        this.name = name;
        persistors.put(name, new EntriesPersistor(name));
        metadataByName.put(name, new LinkedHashMap<String, String>());
        loadMetadata();
    }

    /**
     * Retrieves (and instantiate if necessary) the metadata corresponding to the specified name.
     *
     * @param name directory whose {@code .readerpersistence} file holds the metadata.
     * @return the corresponding metadata, or null if the name is empty
     */
    public static ReaderMetadata forName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (!instances.containsKey(name)) {
            instances.put(name, new ReaderMetadata(name));
        }
        lastAccessed = instances.get(name);
        return lastAccessed;
    }

    private void putDefaultKeys() {
        Map<String, String> metadata = metadataByName.get(name);

        metadata.put("Title", null);
        metadata.put("Author", null);
        metadata.put("Collection", null);
        metadata.put("Publisher", null);
        metadata.put("Description", null);
        metadata.put("Key", null);
        metadata.put("ZaveUrl", null);
    }

    private void loadMetadata() {
        Map<String, String> metadata = metadataByName.get(name);
        EntriesPersistor persistor = persistors.get(name);
        // The default keys are put before the persisted values, so a persisted value replaces the
        // null placeholder for the same key.
        putDefaultKeys();

        if (persistor != null) {
            Map<String, String> persistedMetadata = persistor.getSection("com.ralvavan.dp.reader.persistance.ReaderPersistance.metadata");

            if (persistedMetadata != null) {
                for (String key : persistedMetadata.keySet()) {
                    metadata.put(key, persistedMetadata.get(key));
                }
            }
        }
    }

    /**
     * Clears instances and metadata but leaves the persistors. The next forName for a name then
     * builds a new instance, which puts a new persistor over the old one.
     */
    public static void clearAll() {
        metadataByName.clear();
        instances.clear();
    }

    public Map<String, String> getMetadata() {
        return metadataByName.get(name);
    }
}
