// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// FavoriteCategories; written from the accessors FavoriteCategories implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_FavoriteCategoriesRealmProxyInterface {
    RealmList realmGet$categories();
    void realmSet$categories(RealmList categories);
    long realmGet$updatedDate();
    void realmSet$updatedDate(long updatedDate);
}
