/*
 * Drives TitleResolveCallback and PurchaseResultCallback by hand, with no store or network. Each
 * report the PurchaseCallback receives is recorded as "titleId:result" in one list, so the order
 * and title of every report can be compared as a single string.
 */
package store.purchase;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.purchase.PurchaseCallback;
import app.purchase.PurchaseResult;

/**
 * How a subscription purchase reports back: a failed or empty title lookup ends it at once, and
 * the store's answer is mapped to a PurchaseResult under the resolved title's id.
 */
public class PurchaseCallbacksTest {

    private final List<String> reports = new ArrayList<>();
    /**
     * The callback ignores the Product argument, so an empty one is enough.
     */
    private final Product product = new Product();

    private TitleResolveCallback resolveCallback() {
        PurchaseCallback callback = new PurchaseCallback() {
            @Override
            public void onPurchaseResult(Product product, String titleId, PurchaseResult result) {
                reports.add(titleId + ":" + result);
            }
        };
        // The first two arguments are null because only the error and result paths run.
        // "requested" is the id reported while no title has been resolved.
        return new TitleResolveCallback(null, null, product, callback, "requested");
    }

    @Test
    public void titleLookupWithoutTitleOrWithErrorEndsThePurchase() {
        TitleResolveCallback callback = resolveCallback();
        // A null title with NO_ERROR still ends the purchase, reported as NO_TITLE.
        callback.onConnectionError(null, ConnectionError.NO_ERROR);
        // The title has no id set, so the report carries the requested id with ERROR.
        callback.onConnectionError(new Title(), new ConnectionError(ConnectionErrorType.ServerError, "down"));
        assertEquals("[requested:NO_TITLE, requested:ERROR]", reports.toString());
    }

    @Test
    public void storeAnswerIsMappedUnderTheResolvedTitle() {
        Title title = new Title();
        title.setId("resolved");
        // Wraps a TitleResolveCallback, so reports reach the same PurchaseCallback, now under the
        // title's id "resolved".
        PurchaseResultCallback callback = new PurchaseResultCallback(resolveCallback(), title);
        // A stored key counts as a successful purchase.
        callback.onKeyStored("key", "store");
        // Each error type gets its own result: NoConnectionError becomes CONNECTIVITY_ERROR,
        // SubscriptionAlreadyBoughtError becomes ALREADY_BOUGHT, UserCancelNoError becomes
        // USER_CANCEL and ServerError becomes ERROR.
        callback.onSettingFailed("key", new ConnectionError(ConnectionErrorType.NoConnectionError, ""), false);
        callback.onSettingFailed("key", new ConnectionError(ConnectionErrorType.SubscriptionAlreadyBoughtError, ""), false);
        callback.onSettingFailed("key", new ConnectionError(ConnectionErrorType.UserCancelNoError, ""), false);
        callback.onSettingFailed("key", new ConnectionError(ConnectionErrorType.ServerError, ""), false);
        assertEquals("[resolved:SUCCESS, resolved:CONNECTIVITY_ERROR, resolved:ALREADY_BOUGHT, resolved:USER_CANCEL, resolved:ERROR]",
                reports.toString());
    }
}
