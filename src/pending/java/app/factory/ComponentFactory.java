package app.factory;

import android.util.Pair;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

import java.util.List;

import request.StoreModelRequestManager;
import app.store.service.StoreModelService;

import service.CategoryProvider;
import service.ErrorDispatcher;
import service.IssueRepository;
import service.TitleWithIssuesService;
import service.FeaturedItemsService;
import service.WidgetLoader;
import kiosk2.IssueKioskCallbacks;

/**
 * Creates the services the kiosk needs, so an app can swap any of them by supplying its own
 * implementation.
 */
public interface ComponentFactory {
    StoreModelService createDataProvider();

    TitleWithIssuesService createResolver();

    FeaturedItemsService createBuilder();

    ErrorDispatcher createConverter();

    StoreModelRequestManager createHelper();

    WidgetLoader<StitchWidgetInterface, Object, Pair<Object, List>> createLoader();

    CategoryProvider createWidgetFactory();

    IssueKioskCallbacks createTracker();

    IssueRepository createStore();
}
