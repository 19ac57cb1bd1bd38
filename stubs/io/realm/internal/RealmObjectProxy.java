// Stand-in for io.realm.internal.RealmObjectProxy, the interface of the proxy subclasses that
// Realm's annotation processor generates. This in-memory store makes no proxies, so nothing
// implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
