// Stand-in for io.realm.RealmModel of realm-android-library (its engine is native code for Android
// devices only): the marker of a class that Realm stores.
package io.realm;

public interface RealmModel {
}
