package app.view.contract;

import android.content.Context;

import app.widget.WidgetFactory;
import app.widget.chain.WidgetHandler;
import app.widget.view.AbsWidgetView;

/**
 * What the kiosk asks of the factory of widget views (CellViewFactory, registered by
 * AppInitializer): a view per layout type, and the handler chain that the views share. It is the
 * kiosk's WidgetFactory under the names that CellViewFactory implements: the factory's own view
 * (createView(Context)) is the banner view, its default view the list view, its indexed view the
 * view of a layout type, and its listeners are appended to or taken out of the handler chain.
 */
public interface CellViewFactoryContract extends WidgetFactory<AbsWidgetView> {

    /** Takes the handler out of the shared chain. */
    void attachChild(WidgetHandler handler);

    /** Appends the handler to the shared chain. */
    void setModelChild(WidgetHandler handler);

    AbsWidgetView createView(Context context, int viewType);

    AbsWidgetView createBannerView(Context context);

    AbsWidgetView createListView(Context context);

    @Override
    default AbsWidgetView createView(Context context) {
        return createBannerView(context);
    }

    @Override
    default AbsWidgetView createDefaultView(Context context) {
        return createListView(context);
    }

    @Override
    default AbsWidgetView createIndexedView(Context context, int viewType) {
        return createView(context, viewType);
    }

    @Override
    default void addListener(WidgetHandler handler) {
        setModelChild(handler);
    }

    @Override
    default void removeListener(WidgetHandler handler) {
        attachChild(handler);
    }
}
