/*
 * Implements ComponentFactory by building a new concrete service on every call, with nothing
 * cached, so two calls return two separate instances. Six of the services receive the Android
 * Context passed to the constructor. The helper, builder and converter are created without
 * arguments. Overriding a single create method in a subclass swaps one service and keeps the rest.
 */
package app.factory;

import android.content.Context;
import android.util.Pair;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

import java.util.List;

import app.kiosk5.KioskCategoryProvider;
import app.kiosk5.KioskSyncProvider;
import app.kiosk5.TitleIssueProvider;
import app.kiosk5.TitleWithIssuesLoader;
import app.kiosk5.FeaturedItemsProvider;
import app.kiosk5.IssueDownloadManager;
import app.kiosk5.KioskWidgetLoader;
import app.store.StoreModelManager;
import builder.ContentBuilders;
import app.store.service.StoreModelService;
import request.StoreModelRequestManager;

import app.service2.CategoryProvider;
import app.service2.ErrorDispatcher;
import app.service2.IssueRepository;
import app.service2.TitleWithIssuesService;
import app.service2.FeaturedItemsService;
import app.service2.GenericLoader;
import kiosk2.IssueKioskCallbacks;

public class DefaultComponentFactory implements ComponentFactory {
    /**
     * Set once in the constructor and passed to every service that takes a context. It is
     * protected, so a subclass that overrides a create method can pass it on too.
     */
    protected Context context;

    public DefaultComponentFactory(Context context) {
        this.context = context;
    }

    @Override
    public CategoryProvider createWidgetFactory() {
        return new KioskCategoryProvider(this.context);
    }

    @Override
    public StoreModelService createDataProvider() {
        return new StoreModelManager(this.context);
    }

    @Override
    public IssueRepository createStore() {
        return new TitleIssueProvider(this.context);
    }

    @Override
    public StoreModelRequestManager createHelper() {
        return new ContentBuilders();
    }

    @Override
    public TitleWithIssuesService createResolver() {
        return new TitleWithIssuesLoader(this.context);
    }

    @Override
    public FeaturedItemsService createBuilder() {
        return new FeaturedItemsProvider();
    }

    @Override
    public ErrorDispatcher createConverter() {
        return new KioskSyncProvider();
    }

    @Override
    public IssueKioskCallbacks createTracker() {
        return new IssueDownloadManager(this.context);
    }

    @Override
    public GenericLoader<StitchWidgetInterface, Object, Pair<Object, List>> createLoader() {
        return new KioskWidgetLoader(this.context);
    }
}
