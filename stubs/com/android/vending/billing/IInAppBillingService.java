/*
 * Gives billing calls fixed answers instead of reaching the Play Store's service: billing
 * unavailable, an empty purchase list and item not owned on consume.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * STAND-IN for the Play Store's in-app billing service interface (an AIDL interface that apps
 * compile themselves; no registry serves it). The store is not rebuilt: the service this hands out
 * answers as a store where nothing was bought and nothing can be bought.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            // Unlike the generated AIDL Stub, which returns a proxy that calls across the binder,
            // this wraps any non-null binder in Unpaid.
            return binder == null ? null : new Unpaid(binder);
        }
    }

    /** The service as this stand-in answers: billing unavailable, no purchases. */
    final class Unpaid implements IInAppBillingService {
        static final int OK = 0;
        static final int BILLING_UNAVAILABLE = 3;
        static final int ITEM_NOT_OWNED = 8;

        private final IBinder binder;

        Unpaid(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return code(BILLING_UNAVAILABLE);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return code(BILLING_UNAVAILABLE);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = code(OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return ITEM_NOT_OWNED;
        }

        private static Bundle code(int responseCode) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", responseCode);
            return bundle;
        }
    }
}
