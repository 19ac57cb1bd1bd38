package com.ralvavan.store.inapp.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {

    /** Without the store nothing runs; with the store stand-in, billing is unsupported and nothing is owned. */
    @Test
    public void storeAnswersUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        BillingService service = new BillingService();
        service.initialize(app);
        final List<Boolean> supported = new ArrayList<>();
        BillingService.SupportedListener listener = new BillingService.SupportedListener() {
            @Override
            public void onSupported(boolean isSupported) {
                supported.add(isSupported);
            }
        };

        assertFalse(service.checkBillingSupported(listener));

        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND"), store);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(store.serviceInfo.packageName, store.serviceInfo.name), new Binder());

        assertTrue(service.checkBillingSupported(listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, supported.size());
        assertFalse(supported.get(0));

        final List<Bundle> purchases = new ArrayList<>();
        assertTrue(service.getPurchases(new BillingService.PurchasesListener() {
            @Override
            public void onPurchases(Bundle response) {
                purchases.add(response);
            }
        }, "inapp"));
        assertEquals(0, purchases.get(0).getInt("RESPONSE_CODE", -1));
        assertTrue(purchases.get(0).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }
}
