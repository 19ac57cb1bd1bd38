/*
 * Shows one issue in a detail view, offers a share action in the options menu and refreshes the
 * view on several signals. onCreateView reads the item ID from the arguments, runs setupView and
 * then calls reload to fill the view. While resumed, the fragment listens to both the purchase
 * registry and the scheduler. A successful purchase, a scheduler error, a subscription or a ready
 * signal each ends in reload. reload calls the view's updateModel only when both an ID and a view
 * exist. Both watchers are fetched in onCreate, and onResume and onPause depend on them.
 */
package com.ralvavan.cyneza.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.cyneza.view.detailview.CyneZaIssueDetailView;
import com.ralvavan.utils.service.error.ConnectionError;

import drawable.DrawableTintUtils;
import app.purchase.PurchaseResult;
import kiosk.managers2.KioskManagerRegistry;
import res.ConfigBooleans;
import res.DrawableRes;
import resources.IdRes;
import resources.KioskSearchLayouts;
import app.kiosk7.Scheduler;
import app.ui.util.ViewHelper;
import app.stitch2.Reloadable;
import app.cyneza.CyneZaManager;

import java.io.Serializable;

public class IssueDetailFragment extends Fragment implements KioskManagerRegistry.PurchaseListener, KioskManagerRegistry.ReadyListener, Scheduler.ErrorListener, Scheduler.Subscriber, Reloadable {

    private static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";
    private static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    protected String itemId;
    protected Scheduler issueWatcher;
    protected KioskManagerRegistry productWatcher;
    protected CyneZaIssueDetailView detailView;

    public static IssueDetailFragment newInstance(String str) {
        IssueDetailFragment issueDetailFragment = new IssueDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FRAGMENT_ITEM_ID, str);
        issueDetailFragment.setArguments(bundle);
        return issueDetailFragment;
    }

    @Override
    public void onPurchaseUpdate(Product product, String str, PurchaseResult purchaseResult) {
        // The ID and view checks are left to reload, so a success that arrives before onCreateView
        // has set them does nothing.
        if (PurchaseResult.SUCCESS.equals(purchaseResult)) {
            reload();
        }
    }

    @Override
    public void reload() {
        CyneZaIssueDetailView cyneZaIssueDetailView;
        if (!TextUtils.isEmpty(this.itemId) && (cyneZaIssueDetailView = this.detailView) != null) {
            cyneZaIssueDetailView.updateModel(this.itemId);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.productWatcher = CyneZaManager.getInstance().getPresentationFactory().getStorage();
        this.issueWatcher = CyneZaManager.getInstance().getPresentationFactory().getScheduler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The share item is added only when the connection service has a base URL. Its ID, 10, is
        // the value onOptionsItemSelected matches.
        if (CyneZaManager.getInstance().getConnectionService().hasBaseUrl()) {
            Drawable drawable = getContext().getResources().getDrawable(DrawableRes.shareIcon, getActivity().getTheme());
            boolean z = getContext().getResources().getBoolean(ConfigBooleans.disableShareIconTint);
            MenuItem add = menu.add(0, 10, 0, "share");
            // The icon is tinted with the theme's primary opposite color unless the
            // disableShareIconTint config flag is true.
            if (!z) {
                drawable = DrawableTintUtils.tint(drawable, CyneZaManager.getInstance().getKioskTheme().getPrimaryOppositeColor());
            }
            add.setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Requesting an options menu here makes the fragment get onCreateOptionsMenu, which is
        // where the share item can be added.
        setHasOptionsMenu(true);
        View inflate = LayoutInflater.from(getActivity()).inflate(getLayoutResId(), viewGroup, false);
        this.detailView = (CyneZaIssueDetailView) inflate.findViewById(getDetailViewId());
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String string = getArguments().getString(ARG_FRAGMENT_ITEM_ID);
            // A serialized Issue under ARG_FRAGMENT_ITEM wins over the ID string. newInstance sets
            // only the ID string.
            this.itemId = serializable instanceof Issue ? ((Issue) serializable).getId() : string;
        }
        // setupView runs before reload, so a subclass can prepare the inflated layout before the
        // view model is first updated.
        setupView(inflate);
        reload();
        return inflate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Sharing needs an attached activity and a non-empty ID. The superclass result is returned
        // whether or not sharing started.
        if (menuItem.getItemId() == 10 && getActivity() != null && !TextUtils.isEmpty(this.itemId)) {
            ViewHelper.downloadAndShare(getActivity(), this.itemId);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.issueWatcher.removeListener(this);
        this.productWatcher.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers with both watchers, subscribes to the scheduler and calls
        // notifyReady on the registry. onPause removes the two listeners again but makes no
        // matching call for the subscription.
        this.issueWatcher.addListener(this);
        this.productWatcher.addListener(this);
        this.issueWatcher.subscribe(this);
        this.productWatcher.notifyReady(this);
    }

    @Override
    public void onError(ConnectionError connectionError) {
        reload();
    }

    @Override
    public void onSubscribed() {
        reload();
    }

    /**
     * The value joins the class's simple name and the ID. For example, "IssueDetailFragment" and
     * "42" give "IssueDetailFragment42", so each fragment class and issue pair gets its own value.
     */
    @Override
    public String getValue() {
        return getClass().getSimpleName().concat(this.itemId);
    }

    @Override
    public void onReady() {
        reload();
    }

    /**
     * Empty hook for subclasses. It is called on each onCreateView with the inflated root, before
     * the first reload.
     */
    protected void setupView(View view) {
    }

    protected int getLayoutResId() {
        return KioskSearchLayouts.issueDetail;
    }

    protected int getDetailViewId() {
        return IdRes.detailView;
    }
}
