// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// Category; written from the accessors Category implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_CategoryRealmProxyInterface {
    String realmGet$categoryId();
    void realmSet$categoryId(String categoryId);
    String realmGet$categoryName();
    void realmSet$categoryName(String categoryName);
    String realmGet$categoryImage();
    void realmSet$categoryImage(String categoryImage);
    int realmGet$orderMagazineList();
    void realmSet$orderMagazineList(int orderMagazineList);
    int realmGet$orderFavorite();
    void realmSet$orderFavorite(int orderFavorite);
}
