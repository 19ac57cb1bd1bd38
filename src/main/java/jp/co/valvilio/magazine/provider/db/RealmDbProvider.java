/*
 * Base for the Realm providers in this package: each instance opens the default Realm in its
 * constructor and keeps it in the protected field that subclasses query. The static init must run
 * first, since it sets the default configuration that getDefaultInstance uses. Callers end a
 * provider's life with removeListeners and close, and clearUserData wipes the personalised tables
 * through a separate, short-lived instance.
 */
package jp.co.valvilio.magazine.provider.db;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import jp.co.valvilio.magazine.model.db.FavoriteCategories;
import jp.co.valvilio.magazine.model.db.MySearchDb;
import jp.co.valvilio.magazine.model.db.PageRanking;
import jp.co.valvilio.magazine.model.db.RecommendedIssues;
import jp.co.valvilio.magazine.model.db.TocInfoDb;
import jp.co.valvilio.magazine.mvvm.model.SliderResponse;
import jp.co.valvilio.magazine.util.AppLogger;

/**
 * Description: This class is the base class for all Realm provider.
 */
public class RealmDbProvider {
    /**
     * Realm Obj
     */
    protected Realm realm;
    /**
     * Name of the db file
     */
    private static final String DB_FILE_NAME = "magazine.realm";

    /**
     * If opening fails, the error is only logged and realm stays null, so a subclass using the
     * field directly would then fail on its first query.
     */
    public RealmDbProvider() {
        try {
            realm = Realm.getDefaultInstance();
        } catch (OutOfMemoryError error) {
            AppLogger.instance.logError("Memory Error: " + error.getMessage());
        } catch (Exception e) {
            AppLogger.instance.logException(e);
        }
    }

    /**
     * Initialize the Realm and set the schema version.
     *
     * @param context is the current context of the app.
     */
    public static void init(Context context) {
        Realm.init(context);

        // With deleteRealmIfMigrationNeeded, raising DbSchemaVersion.SCHEMA_VERSION after a model
        // change discards the stored file's data instead of migrating it.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(DB_FILE_NAME)
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(DbSchemaVersion.SCHEMA_VERSION)
                .build();

        Realm.setDefaultConfiguration(config);
    }

    /**
     * Stop any more updates from realm.
     */
    public void removeListeners() {
        // A null realm means the constructor failed to open it, so there is nothing to detach.
        if (realm != null) {
            try {
                realm.removeAllChangeListeners();
            } catch (Exception e) {
                if (e.getLocalizedMessage() != null) {
                    AppLogger.instance.logError(e.getLocalizedMessage());
                }
            }
        } else {
            AppLogger.instance.logError("Realm instance is null. Cannot remove Listeners.");
        }
    }

    /**
     * Close the realm instance
     */
    public void close() {
        if (realm != null) {
            realm.close();
        } else {
            AppLogger.instance.logError("Realm instance is null. Cannot close.");
        }
    }

    /**
     * Clears all personalised user data
     */
    public static void clearUserData() {
        // Uses its own instance, so it works without a provider object and closes it again at the
        // end. All six deletes sit in one transaction and commit together; Categories, Ranking,
        // TrackingPage and UserInquiry are not among them.
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        r.delete(FavoriteCategories.class);
        r.delete(RecommendedIssues.class);
        r.delete(PageRanking.class);
        r.delete(TocInfoDb.class);
        r.delete(SliderResponse.class);
        r.delete(MySearchDb.class);
        r.commitTransaction();
        r.close();
    }
}
