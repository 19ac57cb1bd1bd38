// Stand-in for io.realm.RealmResults (realm-android-library): the rows a query found, brought up to
// date after each commit while a listener watches them. Shrunk names the code calls: a
// deleteAllFromRealm, b addChangeListener.
package io.realm;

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

    public boolean a() {
        return deleteAllFromRealm();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) {
            query.realm.watch(this);
        }
        listeners.add(listener);
    }

    public void b(RealmChangeListener<RealmResults<E>> listener) {
        addChangeListener(listener);
    }

    void refresh() {
        clear();
        addAll(query.matches());
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
