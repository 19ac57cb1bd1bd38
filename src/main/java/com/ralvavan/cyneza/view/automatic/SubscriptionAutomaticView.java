package com.ralvavan.cyneza.view.automatic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.utils.theme.KioskThemeInterface;

import res.IdRes;
import res.StringRes;

import builder.ContentBuilders.BaseBuilder.DeeplinkType;

import java.util.List;

import app.subscription.SubscriptionLauncher;
import app.cyneza.CyneZaManager;

/**
 * <p>
 * SubscriptionAutomaticView class.
 * </p>
 * 
 */
public class SubscriptionAutomaticView extends RelativeLayout {

    private List<String> skuList;

    private TextView titleView;

    private TextView messageView;

    private View backgroundView;

    private ImageView iconView;

    public SubscriptionAutomaticView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle rather than 0; the three-argument constructor forwards it
        // unchanged to RelativeLayout.
        this(context, attrs, -1);
    }

    /**
     * <p>
     * Constructor for SubscriptionAutomaticView.
     * </p>
     * 
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     * @param defStyle a int.
     */
    public SubscriptionAutomaticView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs the child views from onFinishInflate, so it is only called after they are looked up.
     */
    private void applyTheme() {
        KioskThemeInterface kioskTheme = CyneZaManager.getInstance().getKioskTheme();
        backgroundView.setBackgroundColor(kioskTheme.getPrimaryDarkColor());
        titleView.setTextColor(kioskTheme.getPrimaryTitleColor());
    }

    /**
     * <p>
     * showUnsubscribed.
     * </p>
     */
    public void showUnsubscribed() {
        titleView.setText(getResources().getString(StringRes.unsubscribedTitle));
        backgroundView.setVisibility(VISIBLE);
        messageView.setText(getResources().getString(StringRes.unsubscribedMessage));
        // INVISIBLE rather than GONE keeps the icon's space, so the title and message do not shift
        // between states.
        iconView.setVisibility(INVISIBLE);
    }

    /**
     * <p>
     * showSubscribed.
     * </p>
     */
    public void showSubscribed() {
        titleView.setText(getResources().getString(StringRes.subscribedTitle));
        backgroundView.setVisibility(VISIBLE);
        messageView.setText(getResources().getString(StringRes.subscribedMessage));
        iconView.setVisibility(VISIBLE);
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout preview has no CyneZaManager or PurchaseManager, so lookups, theming and
        // the click handler are skipped there.
        if (isInEditMode()) {
            return;
        }

        titleView = (TextView)findViewById(IdRes.titleId);
        backgroundView = findViewById(IdRes.backgroundId);
        messageView = (TextView)findViewById(IdRes.messageId);
        iconView = (ImageView)findViewById(IdRes.iconId);

        applyTheme();

        // skuList is read when the click happens, not here, so setSkuList may be called after
        // inflation; until then a null list is passed.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionLauncher.getInstance().openForSkus(getContext(), skuList, DeeplinkType.se_subscription.name());
            }
        });

    }

    /**
     * <p>
     * Setter for the field <code>skuList</code>.
     * </p>
     * 
     * @param productSkus a {@link java.util.List} object.
     */
    public void setSkuList(List<String> productSkus) {
        this.skuList = productSkus;
    }
}
