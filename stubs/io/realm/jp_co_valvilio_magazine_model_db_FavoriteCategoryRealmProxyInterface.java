// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// FavoriteCategory; written from the accessors FavoriteCategory implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_FavoriteCategoryRealmProxyInterface {
    String realmGet$categoryId();
    void realmSet$categoryId(String categoryId);
    String realmGet$categoryName();
    void realmSet$categoryName(String categoryName);
}
