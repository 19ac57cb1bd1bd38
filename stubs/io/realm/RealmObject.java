// Stand-in for io.realm.RealmObject (realm-android-library): the base of the stored models. The
// in-memory Realm keeps the object itself, so a stored object knows the Realm that holds it.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Realm realm$owner;

    public final boolean isManaged() {
        return realm$owner != null;
    }

    public final boolean isValid() {
        return realm$owner == null || !realm$owner.isClosed();
    }

    public final void deleteFromRealm() {
        if (realm$owner == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$owner.remove(this);
    }
}
