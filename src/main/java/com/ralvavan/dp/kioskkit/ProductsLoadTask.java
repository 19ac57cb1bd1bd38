/*
 * Saves a received list of offers as products in the background and reports the outcome on the UI
 * thread.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

class ProductsLoadTask extends BaseAsyncTask<Object, Void, List<Product>> {

    final ProductsLoadedCallback callback;
    final List offers;
    final ConnectionError error;

    @Override
    protected List<Product> doInBackground(Object... params) {
        // A null offer list skips saving and gives a null result, which still reaches the callback
        // together with the error.
        return offers != null ? callback.runnable.kioskKitController.saveProducts( offers ) : null;
    }

    @Override
    protected void onPostExecute(List<Product> result) {
        super.onPostExecute(result);

        // If there is a callback, the saved products and the error go to it. If there is none, the
        // controller announces a subscription change instead.
        if (callback.runnable.listCallback != null) {
            callback.runnable.listCallback.onProductsLoaded( result, error );
        }
        else {
            callback.runnable.kioskKitController.notifySubscriptionsChanged();
        }

    }

    ProductsLoadTask(ProductsLoadedCallback paramKioskConnectionHelper, List paramList, ConnectionError paramConnectionError) {
        this.callback = paramKioskConnectionHelper;
        this.offers = paramList;
        this.error = paramConnectionError;
    }
}
