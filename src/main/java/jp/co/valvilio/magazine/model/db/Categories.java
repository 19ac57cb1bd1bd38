/*
 * Holds a category list plus a refresh timestamp. The copy constructor deep-copies each Category
 * through Category(Category). regulate sorts the live list in place by one of two per-category
 * order fields. isEmpty treats a null list and an empty list the same way, and regulate relies on
 * it to return null instead of sorting.
 */
package jp.co.valvilio.magazine.model.db;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.jp_co_valvilio_magazine_model_db_CategoriesRealmProxyInterface;

import java.util.Collections;
import java.util.Comparator;

/**
 * Realm-persisted holder for the category list plus the time it was last refreshed; the
 * realmGet$/realmSet$ pair for each field implements the interface that Realm generates for it.
 */
public class Categories extends RealmObject implements jp_co_valvilio_magazine_model_db_CategoriesRealmProxyInterface {

    private RealmList<Category> categories;

    private long updatedDate;

    public Categories() {
        super();
        realmSet$categories(new RealmList<Category>());
    }

    /**
     * Builds a fresh list and adds a new Category for each source element, so the copy shares no
     * Category instances with src. src must have a non-null list, or the for-each throws
     * NullPointerException.
     */
    public Categories(Categories src) {
        super();
        realmSet$categories(new RealmList<Category>());
        for (Category cat : src.getCategories()) {
            realmGet$categories().add(new Category(cat));
        }
        realmSet$updatedDate(src.getUpdatedDate());
    }

    public enum Order {
        MAGAZINE_LIST, FAVORITE
    }

    /**
     * Sorts the stored list itself in ascending order and returns this, or returns null when there
     * are no categories, so callers must null-check. Any order other than MAGAZINE_LIST uses
     * orderFavorite. Example: orderFavorite values 3, 1, 2 end up as 1, 2, 3.
     */
    public Categories regulate(final Order order) {
        if (isEmpty()) return null;
        Collections.sort(getCategories(), new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                int a, b;
                if (order == Order.MAGAZINE_LIST) {
                    a = lhs.getOrderMagazineList();
                    b = rhs.getOrderMagazineList();
                } else {
                    a = lhs.getOrderFavorite();
                    b = rhs.getOrderFavorite();
                }
                // A negative result puts lhs first, e.g. 2 - 5 = -3. Equal keys keep their order
                // because Collections.sort is stable, so categories built with -1 for both orders
                // keep their insertion order.
                return a - b;
            }
        });
        return this;
    }

    /**
     * A null list counts as empty, so callers need no separate null check.
     */
    public boolean isEmpty() {
        return getCategories() == null || getCategories().isEmpty();
    }

    public long getUpdatedDate() {
        return realmGet$updatedDate();
    }

    public RealmList<Category> getCategories() {
        return realmGet$categories();
    }

    public void setCategories(RealmList<Category> categories) {
        realmSet$categories(categories);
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
