/*
 * Subscription cell that shows either a built-in automatic subscription view or a media content
 * view, and hides the inherited cover images. On updateModel it first picks one of the two views
 * from the model's isSubscribed flag. It then looks up products for the model's image ids
 * asynchronously and checks whether they are purchased. A purchase leads to refreshView, which
 * shows the subscribed variant; no products, no purchase or any error leads to
 * showSubscriptionState, which shows the unsubscribed variant. The same image ids act as SKU ids
 * for the lookup and for the click action.
 */
package app.ui.subscription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.stitch.presentation.entity.WidgetBanner;
import com.ralvavan.cyneza.view.automatic.SubscriptionAutomaticView;

import app.kiosk.callback.ProductLoader;
import app.kiosk5.ProductAvailabilityChecker;
import app.subscription.SubscriptionLauncher;
import app.view.factory.CellViewFactory;
import app.widget.WidgetFactory;
import app.widget.chain.RangeWidget;
import app.widget.view.AbsWidgetView;
import builder.ContentBuilders;
import callback.ProductCallback;
import callback.StringListCallback;
import resources.DimenRes;
import resources.KioskSearchLayouts;
import stitch.widget.MediaWidgetView;
import widget.CoverWidgetView;

import java.util.List;

public class SubscriptionWidget extends CoverWidgetView<RangeWidget> {
    private SubscriptionAutomaticView automaticView;
    private MediaWidgetView contentView;
    /**
     * The banner last given to contentView. It stays null until a content-view path runs, and it
     * decides whether onParentScrolled forwards scrolling.
     */
    private WidgetBanner currentModel;
    private ProductLoader productManager;

    public SubscriptionWidget(Context context) {
        // Passes null attributes. initViews runs straight after, so both child views and the
        // product loader exist before any model is bound.
        super(context, null);
        initViews();
    }

    // Shows either the automatic subscription view or the configured content view
    private void setAutomaticViewEnabled(boolean enabled) {
        // Exactly one of the two views is shown, and both cover images are always hidden.
        this.automaticView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        this.contentView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        this.mainImage.setVisibility(View.GONE);
        this.overlayImage.setVisibility(View.GONE);
    }

    private void initViews() {
        WidgetFactory<AbsWidgetView> widgetFactory = new CellViewFactory();
        this.productManager = new ProductAvailabilityChecker(getContext());
        // Inflated with attachToRoot false so it can be added explicitly below. The layout root
        // must be a SubscriptionAutomaticView, or this cast fails.
        this.automaticView = (SubscriptionAutomaticView) LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.subscriptionAutomaticLayout, this, false);
        // The cell factory's view is cast to MediaWidgetView, so the factory must return that
        // type.
        MediaWidgetView mediaWidgetView = (MediaWidgetView) widgetFactory.createView(getContext());
        this.contentView = mediaWidgetView;
        this.needsMeasure = false;
        addView(mediaWidgetView);
        addView(this.automaticView);
    }

    private void checkPurchasedProducts(List<Product> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Second lookup step: a purchase result leads to refreshView. A non-purchase result or an
        // error leads to showSubscriptionState.
        this.productManager.loadProducts(list, new StringListCallback() {
            @Override
            public void onLoaded(List<String> productIds, boolean purchased) {
                if (!purchased) {
                    SubscriptionWidget.this.showSubscriptionState();
                } else {
                    SubscriptionWidget.this.refreshView();
                }
            }

            @Override
            public void error(String message) {
                SubscriptionWidget.this.showSubscriptionState();
            }
        });
    }

    /**
     * Unsubscribed presentation. When the model's isSubscribed flag is set, the automatic view is
     * shown in its unsubscribed state at the fixed dimension height. Otherwise the model's
     * unsubscribed banner is shown at the model's height. Lookup errors end here too.
     */
    private void showSubscriptionState() {
        if (this.model.isSubscribed()) {
            setAutomaticViewEnabled(true);
            setViewHeight(getResources().getDimensionPixelSize(DimenRes.subscriptionAutomaticHeight));
            this.automaticView.showUnsubscribed();
            this.automaticView.setSkuList(this.model.getImages());
            return;
        }
        setAutomaticViewEnabled(false);
        // This cast needs getUnsubscribedModel to return a WidgetBanner. The assignment also sets
        // currentModel, which turns on scroll forwarding.
        this.currentModel = (WidgetBanner) this.model.getUnsubscribedModel();
        setViewHeight(this.model.getHeight());
        this.contentView.updateModel(this.currentModel);
    }

    /**
     * Purchased presentation. An empty model only collapses the height to zero and leaves both
     * views as they were. Otherwise it mirrors showSubscriptionState, but calls showSubscribed and
     * uses the subscribed banner.
     */
    private void refreshView() {
        if (this.model.isEmpty()) {
            setViewHeight(0);
        } else if (this.model.isSubscribed()) {
            setAutomaticViewEnabled(true);
            setViewHeight(getResources().getDimensionPixelSize(DimenRes.subscriptionAutomaticHeight));
            this.automaticView.showSubscribed();
            this.automaticView.setSkuList(this.model.getImages());
        } else if (!this.model.isSubscribed()) {
            setAutomaticViewEnabled(false);
            this.currentModel = (WidgetBanner) this.model.getSubscribedModel();
            setViewHeight(this.model.getHeight());
            this.contentView.updateModel(this.currentModel);
        }
    }

    private void fetchSubscriptionStatus() {
        // With no image ids no lookup starts, and the view chosen in updateModel stays in place.
        if (this.model.getImages() == null || this.model.getImages().isEmpty()) {
            return;
        }
        // An empty or null product list, or an error, goes straight to the unsubscribed
        // presentation without a purchase check.
        this.productManager.loadIds(this.model.getImages(), new ProductCallback() {
            @Override
            public void onProducts(String id, List<Product> list) {
                if (list != null && !list.isEmpty()) {
                    SubscriptionWidget.this.checkPurchasedProducts(list);
                } else {
                    SubscriptionWidget.this.showSubscriptionState();
                }
            }

            @Override
            public void error(String message) {
                SubscriptionWidget.this.showSubscriptionState();
            }
        });
    }

    @Override
    public void updateModel(RangeWidget rangeWidget) {
        super.updateModel(rangeWidget);
        // Chooses an initial view from the flag before the async lookup, so one child is shown
        // while results are pending. The callbacks then replace this state.
        setAutomaticViewEnabled(this.model.isSubscribed());
        fetchSubscriptionStatus();
    }

    @Override
    public boolean consumesTouch() {
        return false;
    }

    @Override
    public void onParentScrolled(int scrollX, int scrollY, int viewportHeight) {
        // Scrolling goes to the content view only when a banner is bound and the widget has a
        // parent, and in that case super is not called. Otherwise the inherited handling runs.
        if (this.contentView != null && this.currentModel != null && getParent() != null) {
            if (this.currentModel instanceof WidgetBanner) {
                this.contentView.onParentScrolled(scrollX, scrollY, viewportHeight);
                return;
            }
            return;
        }
        super.onParentScrolled(scrollX, scrollY, viewportHeight);
    }

    @Override
    public int getType() {
        return this.model.getType().getType();
    }

    @Override
    public void onClick(View view) {
        // Opens the subscription flow with the model's image ids as SKUs, tagged with the name of
        // the se_subscription deeplink type.
        SubscriptionLauncher.getInstance().openForSkus(getContext(), this.model.getImages(), ContentBuilders.BaseBuilder.DeeplinkType.se_subscription.name());
    }

    @Override
    protected void loadImages() {
        // Hides both cover images again after the inherited load, so they never show over the
        // child views.
        super.loadImages();
        this.mainImage.setVisibility(View.GONE);
        this.overlayImage.setVisibility(View.GONE);
    }
}
