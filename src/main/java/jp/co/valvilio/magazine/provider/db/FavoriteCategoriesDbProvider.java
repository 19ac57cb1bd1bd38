package jp.co.valvilio.magazine.provider.db;

import jp.co.valvilio.magazine.model.db.FavoriteCategories;

/**
 * Description: Provides access to the Realm database which stores the FavoriteCategories managed object.
 */
public class FavoriteCategoriesDbProvider extends RealmDbProvider {

    /**
     * Returns FavoriteCategories from the Realm DB if there exists
     * @return If available, an instance of a FavoriteCategories object.
     */
    public FavoriteCategories getFavoriteCategories() {
        // Returns a new FavoriteCategories built from the stored object, or null when nothing has
        // been saved.
        FavoriteCategories favoriteCategories = realm.where(FavoriteCategories.class).findFirst();

        return (favoriteCategories == null) ? null : new FavoriteCategories(favoriteCategories);
    }

    /**
     * Saves the FavoriteCategories into the Realm DB.
     */
    public synchronized void saveFavoriteCategories(FavoriteCategories favoriteCategories) {
        // The table is emptied before the new object is copied in, so at most one
        // FavoriteCategories record is kept.
        realm.beginTransaction();

        // clear old data
        realm.delete(FavoriteCategories.class);

        // copy new ones
        realm.copyToRealm(favoriteCategories);

        realm.commitTransaction();
    }

}
