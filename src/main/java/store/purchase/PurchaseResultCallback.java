/*
 * Turns the outcome of a subscription purchase into a PurchaseResult for the caller's
 * PurchaseCallback. It reports the product held by TitleResolveCallback together with the id of
 * the resolved title.
 */
package store.purchase;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import kiosk.service.listener.SettingsListener;

import app.purchase.PurchaseResult;

class PurchaseResultCallback implements SettingsListener {

    final TitleResolveCallback resolveCallback;
    final Title title;

    PurchaseResultCallback(TitleResolveCallback resolveCallback, Title title) {
        this.resolveCallback = resolveCallback;
        this.title = title;
    }

    /**
     * A stored key counts as success; key and store are not used, and the result is SUCCESS.
     */
    @Override
    public void onKeyStored(String key, String store) {
        resolveCallback.callback.onPurchaseResult(resolveCallback.product, title.getId(), PurchaseResult.SUCCESS);
    }

    @Override
    public void onSettingFailed(String key, ConnectionError error, boolean deleteOperation) {
        // Error types are checked in order: NoConnectionError gives CONNECTIVITY_ERROR,
        // SubscriptionAlreadyBoughtError gives ALREADY_BOUGHT, UserCancelNoError gives
        // USER_CANCEL, and any other type gives ERROR.
        PurchaseResult result=
                error.getType()== ConnectionError.ConnectionErrorType.NoConnectionError? PurchaseResult.CONNECTIVITY_ERROR
                : error.getType()== ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError? PurchaseResult.ALREADY_BOUGHT
                : error.getType()== ConnectionError.ConnectionErrorType.UserCancelNoError? PurchaseResult.USER_CANCEL
                : PurchaseResult.ERROR;
        resolveCallback.callback.onPurchaseResult(resolveCallback.product, title.getId(), result);
    }
}
