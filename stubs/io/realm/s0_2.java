// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// FavoriteCategory; written from the accessors FavoriteCategory implements.
package io.realm;

public interface s0_2 {
    String realmGet$categoryId();
    void realmSet$categoryId(String categoryId);
    String realmGet$categoryName();
    void realmSet$categoryName(String categoryName);
}
