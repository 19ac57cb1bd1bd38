/*
 * Binds a ProductItem to one subscription row: the localized billing interval inside a price text,
 * the SKU price, a subscribed or not-subscribed status with a check icon, an enabled or greyed
 * price button, and purchased and downloaded drawables. onFinishInflate must run before
 * updateModel, because it looks up the child views and builds the color list that binding uses.
 * updateView also installs the click listener: a visible, unsubscribed product with title IDs
 * starts a PurchaseFlow whose result shows a snackbar or rebinds the row, while other rows show a
 * cannot-subscribe snackbar.
 */
package com.ralvavan.cyneza.view.detailview.subscription.item;

import app.kiosk.catalog.ProductItem;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.kiosk.callback.ProductActionHandler;
import app.kiosk5.PurchaseFlow;
import app.cyneza.CyneZaManager;
import app.videobanner.ModelBindable;
import app.purchase.PurchaseCallback;
import app.purchase.PurchaseResult;
import itemview.BaseItemView;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.theme.KioskThemeInterface;
import com.ralvavan.utils.view.SKSnackbar;
import com.google.android.material.snackbar.Snackbar;

import res.DrawableRes;
import res.IdRes;
import res.StringRes;

public class SubscriptionItemView extends BaseItemView implements ModelBindable<ProductItem> {

    /**
     * Last non-null item given to updateModel; the click listeners read it when clicked, not when
     * created.
     */
    private ProductItem model;
    private RelativeLayout container;
    /**
     * Two-state colors built in onFinishInflate: theme primary dark when enabled, the platform
     * dark gray when disabled.
     */
    private ColorStateList colorStates;
    private ProductActionHandler purchaseManager;
    /**
     * Nearest Activity found by unwrapping the constructor's context; it is null if none is in the
     * wrapper chain and is passed to the purchase handler as is.
     */
    private Activity activity;

    private TextView statusView;
    private TextView intervalView;
    private TextView priceView;
    private ImageView checkIcon;

    public SubscriptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initActivity(context);
    }

    private void updateEnabledState(boolean enabled) {
        // A state set holding only state_enabled matches the first spec, and one holding its
        // negation matches only the disabled spec, so true gives the theme color and false the
        // gray; the default color covers no match.
        container.setBackgroundColor(colorStates.getColorForState(new int[]{enabled ? android.R.attr.state_enabled : -android.R.attr.state_enabled}, colorStates.getDefaultColor()));
        priceView.setEnabled(enabled);
    }

    private Activity findActivity(Context context) {
        // Walks ContextWrapper.getBaseContext links recursively until it meets an Activity; a null
        // base or a plain, non-wrapper context ends the search with null.
        if (context == null)
            return null;

        if ((context instanceof ContextWrapper)) {
            if (context instanceof Activity)
                return (Activity) context;
            else {
                return findActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }

    private String localizeInterval(String rawInterval) {
        // Only these seven exact strings are translated; anything else, such as "4 weeks", comes
        // back unchanged, and a null interval throws because equals is called on it.
        if (rawInterval.equals("7 days") ||
                rawInterval.equals("1 month") ||
                rawInterval.equals("2 months") ||
                rawInterval.equals("3 months") ||
                rawInterval.equals("6 months") ||
                rawInterval.equals("1 year") ||
                rawInterval.equals("1 season")) {

            if (rawInterval.equals("7 days"))
                rawInterval = String.format(getResources().getString(StringRes.cyneza_subscriptions_weekly));
            else if (rawInterval.equals("1 month"))
                rawInterval = String.format(getResources().getString(StringRes.cyneza_subscriptions_monthly));
            else if (rawInterval.equals("2 months"))
                rawInterval = String.format(getResources().getString(StringRes.cyneza_subscriptions_2months));
            else if (rawInterval.equals("3 months"))
                rawInterval = String.format(getResources().getString(StringRes.cyneza_subscriptions_quaterly));
            else if (rawInterval.equals("6 months"))
                rawInterval = String.format(getResources().getString(StringRes.cyneza_subscriptions_biannually));
            else if (rawInterval.equals("1 year"))
                rawInterval = String.format(getResources().getString(StringRes.cyneza_subscriptions_annually));
            else if (rawInterval.equals("1 season"))
                rawInterval = String.format(getResources().getString(StringRes.cyneza_subscriptions_seasonally));
        }
        return rawInterval;
    }

    private void updateView() {
        // The status text and check icon follow isSubscribed; INVISIBLE rather than GONE keeps the
        // icon's space so the row layout does not shift.
        if (model.getProduct().isSubscribed()) {
            statusView.setText(getResources().getString(StringRes.cyneza_subscription_status_subscribed));
            checkIcon.setVisibility(View.VISIBLE);
        }
        else {
            statusView.setText(getResources().getString(StringRes.cyneza_subscription_status_notsubscribed));
            checkIcon.setVisibility(View.INVISIBLE);
        }

        updateEnabledState(model.isVisible());

        setItemBackground(this.model.isPurchased() ? DrawableRes.cyneza_item_purchased : DrawableRes.cyneza_item_unpurchased);
        setItemForeground(this.model.isDownloaded() ? DrawableRes.cyneza_item_downloaded : DrawableRes.cyneza_item_notdownloaded);

        // PURCHASE HANDLER
        if (model.isVisible() && !model.getProduct().isSubscribed()) {
            // Only the first title ID is used; with a null or empty list no listener is set in
            // this branch.
            if(model.getProduct().getTitleIDs() != null && !model.getProduct().getTitleIDs().isEmpty()) {
                // Theme and title ID are captured now, while the product and product ID are read
                // from model when the row is clicked.
                final KioskThemeInterface theme = CyneZaManager.getInstance().getKioskTheme();
                final String titleId = model.getProduct().getTitleIDs().get(0);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        purchaseManager.handle(activity, model.getProduct(), titleId, model.getProductId(),
                                new PurchaseCallback() {
                                    @Override
                                    public void onPurchaseResult(Product product, String sessionId, PurchaseResult result) {
                                        // Connectivity errors show the no-internet snackbar tinted
                                        // with the theme color captured when the listener was set.
                                        if (PurchaseResult.CONNECTIVITY_ERROR.equals(result)) {
                                            SKSnackbar.makeNoInternetSnackBar(view, null, theme.getPrimaryColor()).show();
                                        } else if (PurchaseResult.ALREADY_BOUGHT.equals(result)) {
                                            // An already-bought result refreshes the row from the
                                            // model so the subscribed status can change.
                                            updateView();
                                        } else if (PurchaseResult.ERROR.equals(result)) {
                                            // A generic failure shows a long store-error snackbar
                                            // whose OK action, labeled from system resources, just
                                            // dismisses it.
                                            final Snackbar snackbar = SKSnackbar.make(
                                                    view,
                                                    getResources().getString(StringRes.cyneza_store_error),
                                                    Snackbar.LENGTH_LONG,
                                                    theme.getPrimaryColor()
                                            );
                                            snackbar.setAction(
                                                    Resources.getSystem().getString(android.R.string.ok),
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            snackbar.dismiss();
                                                        }
                                                    });
                                            snackbar.show();

                                        } else {
                                            // Any other result rebinds the row from the current
                                            // model, which also replaces this click listener.
                                            updateView();
                                        }
                                    }
                                });
                    }
                });
            }
        }
        else {
            // Rows that are hidden or already subscribed get a listener that only says the
            // subscription cannot be made, with a dismiss-only OK action.
            setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    final Snackbar snackbar = SKSnackbar.make(view,
                            getResources().getString(StringRes.cyneza_cant_subscribe_title),
                            Snackbar.LENGTH_LONG,
                            CyneZaManager.getInstance().getKioskTheme().getPrimaryColor());
                    snackbar.setAction(Resources.getSystem().getString(android.R.string.ok), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
            });
        }
    }

    public void updateModel(ProductItem model) {
        // A null model is ignored, leaving the previous binding and listener in place.
        if (model != null) {
            this.model = model;
            // The localized interval fills the placeholder of the subscription price format
            // string; the product's interval must be non-null for localizeInterval.
            intervalView.setText(String.format(getContext().getResources().getString(StringRes.cyneza_product_subscription_price),  localizeInterval(this.model.getProduct().getSubscriptionInterval())));
            priceView.setText(this.model.getProduct().getSku().getPrice());
            updateView();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the method stops here, so child views, purchaseManager and
        // colorStates stay null there.
        if(isInEditMode())
            return;
        intervalView = (TextView) findViewById(IdRes.tv_itemsubs_interval);
        priceView = (TextView) findViewById(IdRes.tv_itemsubs_price);
        container = (RelativeLayout) findViewById(IdRes.layout_pricebutton_container);
        statusView = (TextView) findViewById(IdRes.tv_itemsubs_status);
        checkIcon = (ImageView) findViewById(IdRes.iv_subs_status);

        // Adds a text shadow with radius 1 and offset (2, 2) in the theme's primary opposite
        // color.
        priceView.setShadowLayer(1, 2, 2, CyneZaManager.getInstance().getKioskTheme().getPrimaryOppositeColor());

        purchaseManager = new PurchaseFlow();

        // states and colors are parallel arrays: index 0 pairs the enabled state with the primary
        // dark color, index 1 the disabled state with dark gray; the list checks specs in this
        // order.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
        };

        int[] colors = new int[] {
                CyneZaManager.getInstance().getKioskTheme().getPrimaryDarkColor(),
                getResources().getColor(android.R.color.darker_gray)
        };

        colorStates = new ColorStateList(states, colors);
        priceView.setTextColor(colorStates);
        updateEnabledState(true);
    }

    private void initActivity(Context context) {
        activity = findActivity(context);
    }


    private void setItemBackground(int resourceId) {
        setBackground(getResources().getDrawable(resourceId, getContext().getTheme()));
    }
    
    private void setItemForeground(int resourceId) {
        setForeground(getResources().getDrawable(resourceId, getContext().getTheme()));
    }

}
