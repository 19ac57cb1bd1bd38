// Stand-in for io.realm.RealmObject (realm-android-library): the base of the stored models. The
// in-memory Realm keeps the object itself, so a stored object knows the Realm that holds it.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject implements RealmModel {
    transient Realm realm$owner;
    transient boolean realm$deleted;
    // made on first use: Gson may build a model without running its constructors
    private transient List<RealmChangeListener<Object>> listeners;
    // found by an async query (RealmQuery.findFirstAsync) whose load has not been told to a listener yet
    transient boolean loadPending;

    public final boolean isManaged() {
        return realm$owner != null;
    }

    public final boolean isValid() {
        return realm$owner == null ? !realm$deleted : !realm$owner.isClosed();
    }

    /** Told after each commit of the Realm that holds this object, while the object is stored. */
    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (realm$owner == null) {
            throw new IllegalArgumentException("RealmObject not managed by Realm, which is required to add listeners.");
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listeners.isEmpty()) {
            realm$owner.watch(this);
        }
        listeners.add((RealmChangeListener<Object>) (RealmChangeListener<?>) listener);
        if (loadPending) {
            loadPending = false;
            Looper looper = Looper.myLooper();
            if (looper == null) {
                notifyChanged();
            } else {
                new Handler(looper).post(this::notifyChanged);
            }
        }
    }

    public final void removeAllChangeListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    void notifyChanged() {
        if (listeners == null) {
            return;
        }
        for (RealmChangeListener<Object> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    public final void deleteFromRealm() {
        if (realm$owner == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$owner.remove(this);
    }
}
