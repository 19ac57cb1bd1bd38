package app.lookup;

import app.content.ItemType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Registry of the model class that stands for each store item type (CyneZaManager registers them
 * once, at class load).
 */
public final class ServiceLookup {

    private static final Map<ItemType, Class<?>> TYPES = new EnumMap<>(ItemType.class);

    private ServiceLookup() {
    }

    /**
     * A later registration for the same type replaces the earlier class.
     */
    public static synchronized void register(ItemType type, Class<?> modelClass) {
        TYPES.put(type, modelClass);
    }
}
