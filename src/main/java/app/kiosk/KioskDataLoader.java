/*
 * Implements UpdateListener by asking the KioskKitController to restore transactions and relaying
 * each of the four ExtendedItemListener callbacks, with unchanged arguments, to the listener given
 * to onUpdate. The restore starts only when the controller reports no restore in progress;
 * otherwise onUpdate does nothing and the listener gets no callback.
 */
package app.kiosk;

import android.content.Context;

import app.update.listeners.UpdateListener;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import storemodels.ItemModel;

import kiosk.service.listener.ExtendedItemListener;

/**
 * Forwards the callbacks of the kiosk controller to the given listener.
 */
public class KioskDataLoader implements UpdateListener {

    private KioskKitController kioskManager;

    public KioskDataLoader(Context context) {
        kioskManager = KioskKitController.getInstance(context);
    }

    @Override
    public void onUpdate(final ExtendedItemListener listener) {

        // isConnected returns isRestoreInProgress, so this branch runs only while no restore is
        // running, and an onUpdate made during a restore is dropped silently.
        if (!isConnected()) {
            // The anonymous listener adds nothing of its own: list, error, position and countType
            // reach the caller exactly as the controller reports them.
            kioskManager.restoreTransactions(new ExtendedItemListener() {
                @Override
                public void onFailed(ConnectionError connectionError) {
                    listener.onFailed(connectionError);
                }

                @Override
                public void onListLoaded(List<ItemModel> list, ConnectionError connectionError) {
                    listener.onListLoaded(list, connectionError);
                }

                @Override
                public void onItemChanged(ItemModel itemModel, int position, int countType) {
                    listener.onItemChanged(itemModel, position, countType);
                }

                @Override
                public void onItemFailed(ItemModel itemModel, int position, int countType, ConnectionError connectionError) {
                    listener.onItemFailed(itemModel, position, countType, connectionError);
                }
            });
        }
    }

    private boolean isConnected() {
        return kioskManager.isRestoreInProgress();
    }
}
