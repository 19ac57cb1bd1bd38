// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// Categories; written from the accessors Categories implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_CategoriesRealmProxyInterface {
    RealmList realmGet$categories();
    void realmSet$categories(RealmList categories);
    long realmGet$updatedDate();
    void realmSet$updatedDate(long updatedDate);
}
