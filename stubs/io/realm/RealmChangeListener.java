// Stand-in for io.realm.RealmChangeListener: told after each commit of the Realm it listens to.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
