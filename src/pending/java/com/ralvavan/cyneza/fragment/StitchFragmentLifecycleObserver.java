/*
 * Ties a store-model presenter to purchase and ready events through lifecycle callbacks. The
 * watchers are fetched on create and the listeners are added on resume. Only the purchase
 * listeners are removed on pause. Each event that arrives calls the presenter's
 * updateVisibleItems: a successful purchase, an error, a refresh or a ready signal. For that
 * reason presenter must be set before the first resume.
 */
package com.ralvavan.cyneza.fragment;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.service.error.ConnectionError;

import purchase.PurchaseResult;
import kiosk.managers2.KioskManagerRegistry;
import scheduler.Scheduler;
import app.stitch2.StoreModelFragment;
import app.cyneza.CyneZaManager;

public class StitchFragmentLifecycleObserver implements LifecycleObserver, KioskManagerRegistry.PurchaseListener, KioskManagerRegistry.ReadyListener, Scheduler.PurchaseListener, Scheduler.ReadyListener {

    protected Scheduler issueWatcher;
    protected StoreModelFragment presenter;
    protected KioskManagerRegistry productWatcher;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void create() {
        this.productWatcher = CyneZaManager.getInstance().getPresentationFactory().getStorage();
        this.issueWatcher = CyneZaManager.getInstance().getPresentationFactory().getScheduler();
    }

    @Override
    public void onPurchaseUpdate(Product product, String str, PurchaseResult purchaseResult) {
        // Results other than SUCCESS leave the visible items untouched.
        if (PurchaseResult.SUCCESS.equals(purchaseResult)) {
            this.presenter.updateVisibleItems();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void pause() {
        this.issueWatcher.removePurchaseListener(this);
        this.productWatcher.removePurchaseListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void resume() {
        this.issueWatcher.addPurchaseListener(this);
        this.productWatcher.addPurchaseListener(this);
        this.issueWatcher.addReadyListener(this);
        this.productWatcher.addReadyListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void start() {
    }

    @Override
    public void onError(ConnectionError connectionError) {
        this.presenter.updateVisibleItems();
    }

    @Override
    public void onRefresh() {
        this.presenter.updateVisibleItems();
    }

    @Override
    public String getValue() {
        // The value joins the presenter's class simple name and its store model key. For example,
        // "ShopFragment" and "home" give "ShopFragmenthome".
        return this.presenter.getClass().getSimpleName().concat(this.presenter.getStoreModelKey());
    }

    @Override
    public void onReady() {
        this.presenter.updateVisibleItems();
    }
}
