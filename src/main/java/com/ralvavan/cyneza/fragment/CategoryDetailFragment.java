/*
 * Shows one category in a detail view and refreshes that view when a purchase succeeds while the
 * fragment is resumed. onCreateView reads the item ID from the fragment arguments and then calls
 * reload, so the view is filled at once. Both reload and the purchase callback pass the ID to the
 * view's updateModel. The purchase registry is fetched in onCreate. onResume and onPause add and
 * remove this fragment as its listener, so they depend on onCreate having run first.
 */
package com.ralvavan.cyneza.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.cyneza.view.detailview.CyneZaCategoryDetailView;

import app.purchase.PurchaseResult;
import kiosk.managers2.KioskManagerRegistry;
import resources.IdRes;
import resources.KioskSearchLayouts;
import app.stitch2.Reloadable;
import app.cyneza.CyneZaManager;

import java.io.Serializable;

public class CategoryDetailFragment extends Fragment implements KioskManagerRegistry.PurchaseListener, Reloadable {

    private static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";
    private static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    protected String itemId;
    protected KioskManagerRegistry productWatcher;
    protected CyneZaCategoryDetailView detailView;

    /**
     * Only the ID string is stored here, so onCreateView falls back to it because no serialized
     * category is present.
     */
    public static CategoryDetailFragment newInstance(String str) {
        CategoryDetailFragment categoryDetailFragment = new CategoryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FRAGMENT_ITEM_ID, str);
        categoryDetailFragment.setArguments(bundle);
        return categoryDetailFragment;
    }

    /**
     * The listener is registered only between onResume and onPause, so purchases that finish while
     * the fragment is paused do not refresh the view. Any result other than SUCCESS is ignored.
     */
    @Override
    public void onPurchaseUpdate(Product product, String str, PurchaseResult purchaseResult) {
        if (!TextUtils.isEmpty(this.itemId) && this.detailView != null && PurchaseResult.SUCCESS.equals(purchaseResult)) {
            this.detailView.updateModel(this.itemId);
        }
    }

    @Override
    public void reload() {
        if (!TextUtils.isEmpty(this.itemId)) {
            this.detailView.updateModel(this.itemId);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.productWatcher = CyneZaManager.getInstance().getPresentationFactory().getStorage();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = LayoutInflater.from(getActivity()).inflate(getLayoutResId(), viewGroup, false);
        this.detailView = (CyneZaCategoryDetailView) inflate.findViewById(getDetailViewId());
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String string = getArguments().getString(ARG_FRAGMENT_ITEM_ID);
            // A Category stored under ARG_FRAGMENT_ITEM takes precedence over the plain ID. If
            // neither is present, itemId stays null and reload does nothing.
            this.itemId = serializable instanceof Category ? ((Category) serializable).getId() : string;
        }
        reload();
        return inflate;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.productWatcher.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.productWatcher.addListener(this);
    }

    /**
     * A subclass can swap the layout. The view it finds with getDetailViewId must be a
     * CyneZaCategoryDetailView, or the cast in onCreateView fails.
     */
    protected int getLayoutResId() {
        return KioskSearchLayouts.categoryDetail;
    }

    protected int getDetailViewId() {
        return IdRes.detailView;
    }
}
