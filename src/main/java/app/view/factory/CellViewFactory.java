/*
 * Builds widget views from layout type codes and owns the WidgetHandler chain that some of them
 * use. createView compares viewType with each LayoutType code in turn and calls the matching
 * create method. getModel and getModelFactory build their objects on first use and cache them in
 * the protected fields, so banner and list views from one factory reach the same CellModelFactory
 * as long as neither field is replaced. attachChild removes a handler from that chain and
 * setModelChild appends one to it.
 */
package app.view.factory;

import android.content.Context;

import app.ui.subscription.SubscriptionWidget;
import app.content.LayoutType;
import app.widget.chain.WidgetHandler;
import app.widget.view.AbsWidgetView;
import app.view.richtext.RichTextView;
import featured.FeaturedView;
import app.widget.handler.CellModelFactory;
import app.widget.handler.DefaultWidgetHandler;
import app.widget.handler.GridLayoutHelper;
import app.widget.handler.ListLayoutHelper;
import com.ralvavan.cyneza.view.cardview.SpotlightCardView;
import com.ralvavan.cyneza.view.gridview.CyneZaGridWidgetView;
import com.ralvavan.cyneza.view.listview.WidgetListView;
import app.view.contract.CellViewFactoryContract;
import stitch.widget.MediaWidgetView;

public class CellViewFactory implements CellViewFactoryContract {

    protected WidgetHandler model = null;
    protected CellModelFactory modelFactory = null;

    public CellViewFactory () {}

    @Override
    public void attachChild(WidgetHandler wh) {

        // Reads the field directly rather than calling getModel, so it does nothing until the
        // chain has been built.
        if (wh == null || this.model == null) {
            return;
        }
        this.model.remove(wh);
    }

    @Override
    public void setModelChild(WidgetHandler wh) {

        // getModel builds the default chain first if needed, so the appended handler joins it;
        // setModel stores the same instance back.
        WidgetHandler model = this.getModel();
        model.append(wh);
        this.setModel(model);
    }

    @Override
    public AbsWidgetView createView(Context context, int viewType) {

        // Fallback for unmatched codes: it reports viewType, ignores scroll and model updates, and
        // never consumes touches.
        AbsWidgetView view = new AbsWidgetView(context) {

            @Override
            public void onParentScrolled(int topGlobalOffset, int topOffset, int percent) {
            }

            @Override
            public int getType() {
                return viewType;
            }

            @Override
            public void updateModel(Object model) {
            }

            @Override
            public boolean consumesTouch() {
                return false;
            }
        };

        // Codes are checked in this order and the first match wins; the Native code yields null
        // from createNativeView rather than the fallback.
        if(viewType == LayoutType.Banner.getType() ){

            view = createBannerView(context);

        } else if ( viewType == LayoutType.Grid.getType() ){

            view = createGridView(context);

        } else if ( viewType == LayoutType.List.getType() ){

            view = createListView(context);

        } else if ( viewType == LayoutType.Native.getType() ){

            view = createNativeView(context);

        } else if ( viewType == LayoutType.Pager.getType()){

            view = createPagerView(context);

        } else if( viewType == LayoutType.Card.getType()){

            view = createCardView(context);

        } else if( viewType == LayoutType.Container.getType()){

            view = createContainerView(context);

        } else if( viewType == LayoutType.RichText.getType()){

            view = createRichTextView(context);

        }

        return view;
    }

    public WidgetHandler getModel () {

        if (this.model == null) {

            // Handler chain: default handler -> list layout helper -> cell model factory
            WidgetHandler handlerHeader = new DefaultWidgetHandler();

            WidgetHandler handlerList = new ListLayoutHelper();

            // Uses getModelFactory, so the chain's tail is the same cached instance that
            // createListView passes to WidgetListView.
            handlerList.setNext(this.getModelFactory());

            handlerHeader.setNext(handlerList);

            this.model = handlerHeader;
        }
        return model;
    }

    public CellModelFactory getModelFactory() {
        if (modelFactory == null) {
            modelFactory = new CellModelFactory();
        }
        return modelFactory;
    }

    @Override
    public AbsWidgetView createBannerView (Context context) {
        return new MediaWidgetView(context,this.getModel());
    }

    public AbsWidgetView createCardView (Context context) {
        return new SpotlightCardView(context);
    }

    public AbsWidgetView createGridView (Context context) {
        // Each grid view gets a new GridLayoutHelper instead of the shared chain.
        GridLayoutHelper forLayoutModel = new GridLayoutHelper();
        return new CyneZaGridWidgetView(context, forLayoutModel);
    }

    @Override
    public AbsWidgetView createListView (Context context) {
        return new WidgetListView(context,this.getModelFactory());
    }

    public AbsWidgetView createNativeView (Context context) {
        return null;
    }

    public AbsWidgetView createPagerView (Context context) {

        return new FeaturedView(context);
    }

    public AbsWidgetView createRichTextView (Context context) {
        return new RichTextView(context);
    }

    public AbsWidgetView createContainerView (Context context) {
        return new SubscriptionWidget(context);
    }

    /**
     * Replacing the chain leaves modelFactory as it is, so a new chain need not end in the factory
     * that list views receive.
     */
    public void setModel(WidgetHandler model) {
        this.model = model;
    }

}
