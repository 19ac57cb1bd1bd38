/*
 * Gives access to seven application services, each identified by its return type:
 * KioskKitController, IssueService, DataConnection, TitleDataSource, RecentSearchSource,
 * FeaturedItemsProvider and UpdateListener.
 */
package app.image;

import app.update.listeners.UpdateListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import connection.service.DataConnection;
import featureditems.FeaturedItemsProvider;
import service.IssueService;
import datasource.TitleDataSource;
import app.search.RecentSearchSource;

public interface ServiceProvider {
    KioskKitController getStorage();
    IssueService getDownloads();
    DataConnection getPreferences();
    TitleDataSource getSync();
    RecentSearchSource getSession();
    FeaturedItemsProvider getDatabase();
    UpdateListener getAnalytics();
}
