// Stand-in for io.realm.Realm (realm-android-library 10), whose storage engine is native code built
// for Android devices only and cannot load under Robolectric. This keeps the stored models in
// memory, one store a configuration name, shared by every Realm opened on it, with transactions
// that a cancel rolls back and change listeners (on results and objects) told after each commit. It holds the members the
// code calls, under their real names; copyFromRealm gives a detached copy, as Realm's does.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each call of getInstance or getDefaultInstance makes a new Realm over the shared store, unlike
 * Realm, which hands back one reference-counted instance a thread and configuration.
 */
public class Realm implements Closeable {
    private static final Map<String, Map<Class<?>, List<Object>>> STORES = new HashMap<>();
    private static boolean initialized;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<Object>> tables;
    private final List<RealmResults<?>> watched = new ArrayList<>();
    private final List<RealmObject> watchedObjects = new ArrayList<>();
    private Map<Class<?>, List<Object>> snapshot;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Map<Class<?>, List<Object>> store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new LinkedHashMap<>();
                STORES.put(configuration.getRealmFileName(), store);
            }
            tables = store;
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        initialized = true;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        // Without setDefaultConfiguration this throws even after init, unlike Realm, whose init
        // installs a default configuration.
        if (!initialized || defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        synchronized (tables) {
            if (snapshot != null) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            snapshot = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
                snapshot.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        snapshot = null;
        for (RealmResults<?> results : new ArrayList<>(watched)) {
            results.refresh();
        }
        for (RealmObject object : new ArrayList<>(watchedObjects)) {
            if (object.isManaged()) {
                object.notifyChanged();
            }
        }
    }

    public void cancelTransaction() {
        checkInTransaction();
        synchronized (tables) {
            // Only the table lists are restored: fields changed on stored objects during the
            // transaction stay changed, since the store holds the objects themselves, unlike
            // Realm, which rolls them back.
            tables.clear();
            tables.putAll(snapshot);
            snapshot = null;
        }
    }

    public boolean isInTransaction() {
        return snapshot != null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Stores and returns the caller's object itself, and adds an object whose primary key is
     * already stored beside the first, unlike Realm, which returns a managed copy and throws on a
     * duplicate primary key.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        synchronized (tables) {
            List<Object> table = tables.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                tables.put(object.getClass(), table);
            }
            if (!containsSame(table, object)) {
                table.add(object);
            }
        }
        if (object instanceof RealmObject) {
            ((RealmObject) object).realm$owner = this;
            ((RealmObject) object).realm$deleted = false;
        }
        return object;
    }

    /**
     * Matches rows by reference, not primary key, so an existing key gives a second row where
     * Realm would update the first.
     */
    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copyToRealm(object);
        }
    }

    /** A detached copy of the stored object and of the models and lists it holds: changing it leaves the store as it was. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        return detachedCopy(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static <T> T detachedCopy(T value, Map<Object, Object> copies) {
        if (copies.containsKey(value)) {
            return (T) copies.get(value);
        }
        if (!(value instanceof RealmModel || value instanceof RealmList)) {
            return value;
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            copies.put(value, list);
            for (Object item : (RealmList<?>) value) {
                list.add(detachedCopy(item, copies));
            }
            return (T) list;
        }
        try {
            Constructor<?> constructor = value.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T copy = (T) constructor.newInstance();
            copies.put(value, copy);
            for (Class<?> type = value.getClass(); type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, detachedCopy(field.get(value), copies));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A model needs a constructor without arguments: " + value.getClass(), e);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        List<Object> removed;
        synchronized (tables) {
            removed = tables.remove(clazz);
        }
        if (removed != null) {
            for (Object row : removed) {
                if (row instanceof RealmObject) {
                    ((RealmObject) row).realm$owner = null;
                    ((RealmObject) row).realm$deleted = true;
                }
            }
        }
    }

    /**
     * Also stops the change listeners of results and objects, unlike Realm, where this removes
     * only listeners added to the Realm itself.
     */
    public void removeAllChangeListeners() {
        watched.clear();
        watchedObjects.clear();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        watched.clear();
        watchedObjects.clear();
    }

    List<Object> rows(Class<?> clazz) {
        checkOpen();
        synchronized (tables) {
            List<Object> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }
    }

    void remove(Object row) {
        checkInTransaction();
        synchronized (tables) {
            List<Object> table = tables.get(row.getClass());
            if (table != null) {
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i) == row) {
                        table.remove(i);
                        break;
                    }
                }
            }
        }
        if (row instanceof RealmObject) {
            ((RealmObject) row).realm$owner = null;
            ((RealmObject) row).realm$deleted = true;
        }
    }

    void watch(RealmResults<?> results) {
        watched.add(results);
    }

    void watch(RealmObject object) {
        watchedObjects.add(object);
    }

    void checkInTransaction() {
        checkOpen();
        if (snapshot == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private static boolean containsSame(List<Object> table, Object object) {
        for (Object row : table) {
            if (row == object) {
                return true;
            }
        }
        return false;
    }
}
