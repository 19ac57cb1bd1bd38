/*
 * Declares the two BillingClientStateListener callbacks, one for a finished setup and one for a
 * lost service connection.
 */
package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Listener for billing service connection events.
 */
public interface ServiceConnectionListener extends com.android.billingclient.api.BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
