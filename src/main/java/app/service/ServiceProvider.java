/*
 * Implements ServiceLocator2 by creating each service on its first getter call and returning that
 * same instance afterwards, all built from the Context given at construction. getLibraryService
 * caches its CategoryCatalog in the downloadService field. getDownloadService caches its
 * IssuePresenter in libraryService.
 */
package app.service;

import android.content.Context;

import app.category2.CategoryService;
import app.category.CategoryCatalog;
import catalog.FeaturedService;
import app.issue.IssueManager;
import app.issue.presenter.IssuePresenter;
import app.titles.TitleRepository;
import app.titles.TitleRepositoryImpl;
import store.purchase.ProductPurchaser;

public class ServiceProvider implements ServiceLocator2 {
    /**
     * Held for the provider's lifetime and passed to every service it creates.
     */
    private Context context;
    private FeaturedService catalogService;
    private CategoryService downloadService;
    private IssueManager libraryService;
    private TitleRepository syncService;

    public ServiceProvider(Context context) {
        this.context = context;
    }

    @Override
    public FeaturedService getCatalogService() {
        if (catalogService == null) {
            catalogService = new ProductPurchaser(context);
        }
        return catalogService;
    }

    @Override
    public CategoryService getLibraryService() {
        if (downloadService == null) {
            downloadService = new CategoryCatalog(context);
        }
        return downloadService;
    }

    @Override
    public IssueManager getDownloadService() {
        if (libraryService == null) {
            libraryService = new IssuePresenter(context);
        }
        return libraryService;
    }

    @Override
    public TitleRepository getSyncService() {
        if (syncService == null) {
            syncService = new TitleRepositoryImpl(context);
        }
        return syncService;
    }

}
