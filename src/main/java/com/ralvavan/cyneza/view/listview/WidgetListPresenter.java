/*
 * Fetches widget content through a GenericLoader and hands it to a Listener as cell items.
 * loadData reports the widget object and its cover ratio. The page methods pass each page's pair
 * of header object and raw list to deliverResult, which sets the converter's scale from the
 * header, turns each raw object into a KioskItem and notifies the listener. Results are delivered
 * only while their widget still equals the one last passed to setWidget, so a view reused for
 * another widget ignores stale responses.
 */
package com.ralvavan.cyneza.view.listview;

import android.content.Context;
import android.util.Pair;

import app.kiosk.catalog.KioskItem;
import app.service2.GenericLoader;
import app.cyneza.CyneZaManager;
import app.ui.util.ViewHelper;
import app.widget.chain.IndexedWidget;

import cellfactory.CellViewFactory;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WidgetListPresenter {

    protected Context context;
    /**
     * Page results from this loader are pairs: first a Category, Title or other header object,
     * second the raw item list.
     */
    protected GenericLoader<StitchWidgetInterface, Object, Pair<Object, List>> loader;
    /**
     * Shared across all results; deliverResult sets its scale just before converting, so that
     * scale applies to that result's cells.
     */
    protected CellViewFactory converter;

    private CopyOnWriteArrayList<ResultDispatcher> pendingResults;
    protected StitchWidgetInterface widget;

    public WidgetListPresenter(Context context) {
        this.context = context;
        converter = createConverter();
        // An overriding createConverter runs first and may already set the loader; otherwise the
        // CyneZaManager loader is used.
        if (loader == null) {
            loader = CyneZaManager.getInstance().getControllerFactory().createLoader();
        }

        pendingResults = new CopyOnWriteArrayList<>();
    }

    public void loadData(final StitchWidgetInterface requestedWidget, final Listener listener) {
        loader.load(requestedWidget,
                new GenericLoader.ContainerListener<StitchWidgetInterface, Object>() {

                    @Override
                    public void onContainer(StitchWidgetInterface widget, Object result, ConnectionError connectionError) {
                        // Ignore results for a widget that is no longer the current one
                        if (requestedWidget.equals(WidgetListPresenter.this.widget)) {
                            if (result instanceof Category) {
                                // Category and Title results carry a cover ratio taken from their
                                // metadata, while any other result is reported with 0.
                                float ratio = ViewHelper.getCoverRatio(((Category) result).getMetaDatas());
                                listener.onWidgetLoaded(requestedWidget, result, ratio, connectionError);
                            } else if (result instanceof Title) {
                                float ratio = ViewHelper.getCoverRatio(((Title) result).getMetaDatas());
                                listener.onWidgetLoaded(requestedWidget, result, ratio, connectionError);
                            } else
                                listener.onWidgetLoaded(requestedWidget, result, 0, connectionError);
                        }
                    }
                });
    }

    /**
     * A null widget makes no request, so the listener is never called.
     */
    public void loadNextPage(final StitchWidgetInterface requestedWidget, int segmentPage, List<KioskItem> trackedItems, final Listener listener) {
        if (requestedWidget != null) {
            loader.loadPage(requestedWidget, segmentPage, new GenericLoader.ResultListener<StitchWidgetInterface, Pair<Object, List>>() {

                        @Override
                        public void onResult(StitchWidgetInterface widget, Pair<Object, List> pair, ConnectionError connectionError) {
                            deliverResult(requestedWidget, pair, listener, connectionError);
                        }
                    }
            );
        }
    }

    /**
     * Loads the widget's first page and passes on at most count items (a grid asks for whole
     * rows).
     */
    public void requestItems(final StitchWidgetInterface requestedWidget, final int count, final Listener listener) {
        loader.loadPage(requestedWidget, 0, new GenericLoader.ResultListener<StitchWidgetInterface, Pair<Object, List>>() {

                    @Override
                    public void onResult(StitchWidgetInterface widget, Pair<Object, List> pair, ConnectionError connectionError) {
                        // Trims the first page to count items; for example, 10 items with count 6
                        // keeps items 0 to 5. subList gives a view over the loaded list.
                        if (pair != null && pair.second != null && pair.second.size() > count) {
                            pair = new Pair<Object, List>(pair.first, pair.second.subList(0, count));
                        }
                        deliverResult(requestedWidget, pair, listener, connectionError);
                    }
                }
        );
    }

    /**
     * result.first is read directly, so the loader callbacks must pass a non-null pair.
     */
    protected void deliverResult(StitchWidgetInterface widget, Pair<Object, List> result, Listener listener, ConnectionError error) {
        ResultDispatcher dispatcher = new ResultDispatcher();
        pendingResults.add(dispatcher);
        dispatcher.widget = widget;
        dispatcher.listener = listener;
        dispatcher.error = error;

        if (result.first instanceof Category) {
            converter.setScale(ViewHelper.getCoverRatio(((Category) result.first).getMetaDatas()));
            dispatcher.list = result.second;

            dispatcher.title = ((Category) result.first).getName();
        } else if (result.first instanceof Title) {
            converter.setScale(ViewHelper.getCoverRatio(((Title) result.first).getMetaDatas()));
            dispatcher.list = result.second;

            dispatcher.title = ((Title) result.first).getName();
        } else {
            // Any other header object drops the raw list, so no cells are produced, and its
            // toString becomes the title.
            dispatcher.list = new ArrayList<>();
            dispatcher.title = result.first != null ? result.first.toString() : null;
        }
        // Runs on the calling thread, inside the loader's callback, rather than being posted
        // elsewhere.
        dispatcher.run();
    }

    public CellViewFactory getConverter() {
        return converter;
    }

    protected CellViewFactory createConverter() {
        return new CellViewFactory(context);
    }

    /**
     * Uses the widget's position as the page number.
     */
    public void loadFromModel(IndexedWidget model, List<KioskItem> trackedItems, Listener listener) {
        loadNextPage(model, model.getPosition(), trackedItems, listener);
    }

    /**
     * Must be called before loading, because both loadData and ResultDispatcher drop results for
     * any other widget.
     */
    public void setWidget(StitchWidgetInterface widget) {
        this.widget = widget;
    }

    /**
     * Empty here; WidgetListView calls it on each model update before loading, so subclasses can
     * clear their state.
     */
    public void onReset() {
    }

    /**
     * Holds one result's fields and converts that result when run.
     */
    private class ResultDispatcher implements Runnable {

        Listener<KioskItem> listener;
        StitchWidgetInterface widget;
        private List list;
        private String title;
        ConnectionError error;

        @Override
        public void run() {
            // A null list gives an empty cell list, which is still delivered together with the
            // error.
            int listSize = list != null ? list.size(): 0;
            List<KioskItem> cellViewList = new ArrayList<>(listSize);
            if (list != null) {
                for (Object object : list) {
                    KioskItem cellView = converter.createCellView(object);
                    cellViewList.add(cellView);
                }
            }
            // Conversion happens even when the widget has changed; only the callback is skipped.
            if (widget.equals(WidgetListPresenter.this.widget)) {
                listener.onListLoaded(widget, title, cellViewList, error);
            }
        }
    }

    /**
     * onListLoaded receives converted cells from the page methods, and onWidgetLoaded receives the
     * raw widget object and cover ratio from loadData.
     */
    public interface Listener<DTO extends KioskItem> {
        void onListLoaded(StitchWidgetInterface widget, String titleView, List<DTO> list, ConnectionError connectionError);

        void onWidgetLoaded(StitchWidgetInterface widget, Object result, float ratio, ConnectionError connectionError);
    }
}
