/*
 * Keeps one Categories record in Realm: saving deletes every stored Categories row and copies the
 * given one in, inside one transaction, while reading returns a copy of the first row, or null
 * when none is stored.
 */
package jp.co.valvilio.magazine.provider.db;

import jp.co.valvilio.magazine.model.db.Categories;

/**
 * Description: database controller for categories information.
 */
public class CategoriesDbProvider extends RealmDbProvider {

    public Categories getCategories() {
        Categories categories = realm.where(Categories.class).findFirst();

        return (categories == null) ? null : new Categories(categories);
    }

    public synchronized void saveCategories(Categories category) {
        realm.beginTransaction();

        // clear old data
        realm.delete(Categories.class);

        // copy new ones
        realm.copyToRealm(category);

        realm.commitTransaction();
    }

}
