package gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import auto.parcelgson.AutoParcelGson;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Resolves Gson adapters for types marked with AutoParcelGson by loading a sibling class named
 * AutoParcelGson_ plus the nested name, with '$' replaced by '_'.
 */
public class AutoParcelAdapterFactory implements TypeAdapterFactory {

    /**
     * Shared across all Gson instances, so it holds only the resolved adapter class; each Gson
     * creates its own adapter for it.
     */
    private static final ConcurrentMap<TypeToken<?>, Class<?>> adapterCache = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final Class<? super T> rawType = type.getRawType();
        // Returning null lets Gson try the next factory for unmarked types.
        if (!rawType.isAnnotationPresent(AutoParcelGson.class)) {
            return null;
        }

        TypeAdapter<?> typeAdapter;
        final Class<?> cachedAdapterClass = adapterCache.get(type);
        if (cachedAdapterClass != null) {
            return (TypeAdapter<T>) gson.getAdapter(cachedAdapterClass);
        }

        final String packageName = rawType.getPackage().getName();
        // Strips the package and dot, e.g. "a.b.Outer$Inner" in package "a.b" becomes
        // "Outer_Inner".
        final String rawTypeName = rawType.getName().substring(packageName.length() + 1).replace('$', '_');
        final String gsonAdapterClassName = packageName + ".AutoParcelGson_" + rawTypeName;

        try {
            final Class<?> gsonAdapterClass = Class.forName(gsonAdapterClassName);
            typeAdapter = gson.getAdapter(gsonAdapterClass);
            // Two threads may both resolve and put; the later put simply replaces the earlier one.
            adapterCache.put(type, gsonAdapterClass);
            return (TypeAdapter<T>) typeAdapter;
        } catch (ClassNotFoundException e) {
            // A marked type without its generated adapter class is treated as a fatal setup error.
            throw new RuntimeException("Could not load AutoParcelGson type " + gsonAdapterClassName, e);
        }

    }
}
