/*
 * A persisted id and name pair that can be copied or widened into a Category.
 */
package jp.co.valvilio.magazine.model.db;

import io.realm.RealmObject;
import io.realm.jp_co_valvilio_magazine_model_db_FavoriteCategoryRealmProxyInterface;

public class FavoriteCategory extends RealmObject implements jp_co_valvilio_magazine_model_db_FavoriteCategoryRealmProxyInterface {

    private String categoryId;

    private String categoryName;

    public FavoriteCategory() {
    }

    public FavoriteCategory(final String categoryId, final String categoryName) {
        realmSet$categoryId(categoryId);
        realmSet$categoryName(categoryName);
    }

    public String getCategoryId() {
        return realmGet$categoryId();
    }

    public String getCategoryName() {
        return realmGet$categoryName();
    }

    @Override
    public String realmGet$categoryId() {
        return categoryId;
    }

    @Override
    public void realmSet$categoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String realmGet$categoryName() {
        return categoryName;
    }

    @Override
    public void realmSet$categoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * The resulting Category has a null image and -1 for both sort keys.
     */
    public Category toCategory() {
        return new Category(realmGet$categoryId(), realmGet$categoryName(), -1, -1);
    }

    /**
     * Copies the id and name only; this class has no other fields.
     */
    public FavoriteCategory(FavoriteCategory category) {
        realmSet$categoryId(category.getCategoryId());
        realmSet$categoryName(category.getCategoryName());
    }
}
