/*
 * A persisted list of favourite categories, each holding only an id and a name, plus a refresh
 * timestamp. The copy constructor deep-copies every entry. toCategories turns the favourites into
 * a new Categories whose entries carry -1 sort keys. isEmpty treats a null list and an empty list
 * the same way.
 */
package jp.co.valvilio.magazine.model.db;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.jp_co_valvilio_magazine_model_db_FavoriteCategoriesRealmProxyInterface;

public class FavoriteCategories extends RealmObject implements jp_co_valvilio_magazine_model_db_FavoriteCategoriesRealmProxyInterface {

    private RealmList<FavoriteCategory> categories;

    private long updatedDate;

    public FavoriteCategories() {
        super();
        realmSet$categories(new RealmList<FavoriteCategory>());
    }

    /**
     * Deep copy through FavoriteCategory(FavoriteCategory); src must have a non-null list.
     */
    public FavoriteCategories(FavoriteCategories src) {
        super();
        realmSet$categories(new RealmList<FavoriteCategory>());
        for (FavoriteCategory cat : src.getCategories()) {
            realmGet$categories().add(new FavoriteCategory(cat));
        }
        realmSet$updatedDate(src.getUpdatedDate());
    }

    /**
     * updatedDate is not carried over and stays at the long default 0. Every entry becomes a
     * Category with both sort keys at -1. Because those keys are all equal, regulate on the result
     * keeps the favourites in their stored order.
     */
    public Categories toCategories() {
        Categories cats = new Categories();
        for (FavoriteCategory cat : getCategories()) {
            cats.getCategories().add(cat.toCategory());
        }
        return cats;
    }

    /**
     * A null list counts as empty.
     */
    public boolean isEmpty() {
        return getCategories() == null || getCategories().isEmpty();
    }

    public long getUpdatedDate() {
        return realmGet$updatedDate();
    }

    public RealmList<FavoriteCategory> getCategories() {
        return realmGet$categories();
    }

    public void setUpdatedDate(long updatedDate) {
        realmSet$updatedDate(updatedDate);
    }

    @Override
    public RealmList realmGet$categories() {
        return categories;
    }

    @Override
    public void realmSet$categories(RealmList categories) {
        this.categories = categories;
    }

    @Override
    public long realmGet$updatedDate() {
        return updatedDate;
    }

    @Override
    public void realmSet$updatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }
}
