/*
 * Declares the nine factory methods through which callers get the store, kiosk, issue, category,
 * loader and helper services. Callers depend only on these service types, and
 * DefaultComponentFactory supplies one set of concrete classes.
 */
package app.factory;

import android.util.Pair;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

import java.util.List;

import request.StoreModelRequestManager;
import app.store.service.StoreModelService;

import app.service2.CategoryProvider;
import app.service2.ErrorDispatcher;
import app.service2.IssueRepository;
import app.service2.TitleWithIssuesService;
import app.service2.FeaturedItemsService;
import app.service2.GenericLoader;
import kiosk2.IssueKioskCallbacks;

public interface ComponentFactory {
    StoreModelService createDataProvider();

    TitleWithIssuesService createResolver();

    FeaturedItemsService createBuilder();

    ErrorDispatcher createConverter();

    StoreModelRequestManager createHelper();

    /**
     * The loader is typed on stitch widget interfaces, with a Pair result that holds a raw List.
     */
    GenericLoader<StitchWidgetInterface, Object, Pair<Object, List>> createLoader();

    CategoryProvider createWidgetFactory();

    IssueKioskCallbacks createTracker();

    IssueRepository createStore();
}
