package auto.parcelgson.gson;

import auto.parcelgson.AutoParcelGson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * TypeAdapterFactory for GSON that handles AutoParcel objects by delegating to their generated
 * AutoParcelGson_ type adapters.
 */
public class AutoParcelGsonTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * Keyed by the full TypeToken, so parameterized variants of one raw type are cached
     * separately; kept per factory instance, since each adapter is bound to the Gson that the
     * factory is registered on.
     */
    private final ConcurrentMap<TypeToken<?>, TypeAdapter<?>> adapterCache = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // Returning null tells Gson this factory does not handle the type, letting other factories
        // try.
        if (!rawType.isAnnotationPresent(AutoParcelGson.class)) {
            return null;
        }

        TypeAdapter<T> result = (TypeAdapter<T>) adapterCache.get(type);
        if(result != null) {
            return result;
        }

        String packageName = rawType.getPackage().getName();
        // Strips the package prefix and the dot, then maps nested-class separators to underscores,
        // e.g. "a.b.Outer$Inner" gives "Outer_Inner".
        String className = rawType.getName().substring(packageName.length() + 1).replace('$', '_');
        String generatedName = packageName + ".AutoParcelGson_" + className;

        try {
            @SuppressWarnings("rawtypes")
            TypeAdapter typeAdapter = gson.getAdapter(Class.forName(generatedName));
            adapterCache.put(type, typeAdapter);
            return typeAdapter;
        } catch (ClassNotFoundException e) {
            // A missing generated adapter for an annotated class is treated as a hard failure
            // rather than falling back.
            throw new RuntimeException("Could not load AutoParcelGson type " + generatedName, e);
        }
    }
}
