// Stand-in for io.realm.RealmResults (realm-android-library): the rows a query found, brought up to
// date after each commit while a listener watches them.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query, List<E> rows) {
        super(rows);
        this.query = query;
    }

    public boolean deleteAllFromRealm() {
        query.realm.checkInTransaction();
        boolean any = !isEmpty();
        for (E row : this) {
            query.realm.remove(row);
        }
        clear();
        return any;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) {
            query.realm.watch(this);
        }
        listeners.add(listener);
    }

    /** As Realm does for an async query: the listeners added by then are told of the first results once they are loaded. */
    void deliverFirstResults() {
        if (Looper.myLooper() != null) {
            new Handler(Looper.myLooper()).post(this::refresh);
        }
    }

    void refresh() {
        clear();
        addAll(query.matches());
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
