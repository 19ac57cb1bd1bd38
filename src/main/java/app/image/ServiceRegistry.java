/*
 * Implements ServiceProvider by building each service from the stored Android Context the first
 * time its getter is called, then returning that same instance. The fields start null and are the
 * only state, so nothing is created until asked for, and the getters do not depend on one another.
 */
package app.image;

import android.content.Context;

import app.featured.FeaturedItemsManager;
import app.issues.IssueStoreImpl;
import app.kiosk.KioskDataLoader;
import app.search.RecentSearchSource;
import app.search.RecentSearchStore;
import app.titles2.TitleDataSourceImpl;
import app.update.listeners.UpdateListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import connection.service.DataConnection;
import featureditems.FeaturedItemsProvider;
import service.IssueService;
import kiosk.service.KioskConnector;
import datasource.TitleDataSource;

public class ServiceRegistry implements ServiceProvider {
    /**
     * Passed to every service this class creates.
     */
    private Context context;

    private KioskKitController storage;
    private IssueService downloads;
    private DataConnection preferences;
    private TitleDataSource sync;
    private RecentSearchSource session;
    private FeaturedItemsProvider database;
    private UpdateListener analytics;

    public ServiceRegistry(Context context) {
        this.context = context;
    }

    @Override
    public KioskKitController getStorage() {
        if (storage == null) {
            // Obtained from the controller's own getInstance factory instead of a constructor,
            // unlike the other services.
            storage = KioskKitController.getInstance(context);
        }
        return storage;
    }

    @Override
    public IssueService getDownloads() {
        if (downloads == null) {
            downloads = new IssueStoreImpl(context);
        }
        return downloads;
    }

    @Override
    public DataConnection getPreferences() {
        if (preferences == null) {
            // A KioskConnector behind the DataConnection interface.
            preferences = new KioskConnector(context);
        }
        return preferences;
    }

    @Override
    public TitleDataSource getSync() {
        if (sync == null) {
            sync = new TitleDataSourceImpl(context);
        }
        return sync;
    }

    @Override
    public RecentSearchSource getSession() {
        if (session == null) {
            session = new RecentSearchStore(context);
        }
        return session;
    }

    @Override
    public FeaturedItemsProvider getDatabase() {
        if (database == null) {
            database = new FeaturedItemsManager(context);
        }
        return database;
    }

    @Override
    public UpdateListener getAnalytics() {
        if (analytics == null) {
            // A KioskDataLoader is what callers receive as the UpdateListener.
            analytics = new KioskDataLoader(context);
        }
        return analytics;
    }
}
