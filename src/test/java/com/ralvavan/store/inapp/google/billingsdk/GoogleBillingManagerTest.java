package com.ralvavan.store.inapp.google.billingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.store.billing.BillingManager;
import storemodels.PurchaseModel;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingManagerTest {

    private GoogleBillingManager manager;
    private final List<PurchaseModel> purchases = new ArrayList<>();
    private final List<int[]> failures = new ArrayList<>();

    @Before
    public void setUp() {
        manager = new GoogleBillingManager(RuntimeEnvironment.getApplication());
    }

    /** Without a store on the device the manager is not ready, so nothing can be bought. */
    @Test
    public void initializeWithoutStoreIsNotReady() {
        final List<Boolean> ready = new ArrayList<>();
        manager.initialize(new BillingManager.InitListener() {
            @Override
            public void onReady(BillingManager billingManager, boolean status, boolean successful) {
                ready.add(status);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), ready);
    }

    @Test
    public void purchaseUpdateReachesListenerWithExtras() throws Exception {
        startPurchase();
        Purchase purchase = new Purchase("{\"productId\":\"issue_1\",\"purchaseToken\":\"tok\",\"purchaseState\":1,"
                + "\"developerPayload\":\"payload-1\"}", "sig");
        manager.onPurchasesUpdated(result(0), Collections.singletonList(purchase));

        assertEquals(1, purchases.size());
        PurchaseModel model = purchases.get(0);
        assertEquals("0", model.getStatus());
        assertEquals("sig", model.getSignature());
        assertEquals("payload-1", model.getDeveloperPayload());
        assertEquals("3", model.getStoreType());
        assertEquals("42", model.getIssueId());
        assertEquals("7", model.getTitleId());
        assertTrue(failures.isEmpty());
    }

    /** Store response codes map to the app's failure codes; an empty success is a failure too. */
    @Test
    public void failedPurchasesMapToFailureCodes() {
        startPurchase();
        manager.onPurchasesUpdated(result(0), null);
        manager.onPurchasesUpdated(result(1), null);
        manager.onPurchasesUpdated(result(4), null);
        manager.onPurchasesUpdated(result(5), null);
        manager.onPurchasesUpdated(result(6), null);
        BillingManager.available = false;
        manager.onPurchasesUpdated(result(7), null);

        int[][] expected = {{2, 0}, {3, 1}, {4, 1}, {1, 0}, {0, 0}, {2, 1}};
        assertEquals(expected.length, failures.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("code " + i, expected[i][0], failures.get(i)[0]);
            assertEquals("alreadyHas " + i, expected[i][1], failures.get(i)[1]);
        }
        assertTrue(purchases.isEmpty());
    }

    @Test
    public void developerPayloadIsNullWhenReceiptHasNone() throws Exception {
        startPurchase();
        manager.onPurchasesUpdated(result(0), Collections.singletonList(
                new Purchase("{\"productId\":\"issue_1\",\"purchaseToken\":\"tok\",\"purchaseState\":2}", "sig")));
        assertNull(purchases.get(0).getDeveloperPayload());
    }

    private void startPurchase() {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("issueId", "42");
        extras.put("titleId", "7");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.purchase(activity, "issue_1", BillingManager.ProductType.inapp, extras, new BillingManager.PurchaseListener() {
            @Override
            public boolean onPurchase(PurchaseModel status) {
                purchases.add(status);
                return true;
            }

            @Override
            public void onFailure(int errorCode, String debugMessage, boolean alreadyHas) {
                failures.add(new int[]{errorCode, alreadyHas ? 1 : 0});
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(failures.size() > 0);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
