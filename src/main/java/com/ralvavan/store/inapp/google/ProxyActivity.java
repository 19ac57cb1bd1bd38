/*
 * Starts the store purchase from the pending intent in INTENT_TO_LAUNCH and turns the outcome into
 * a response bundle. The bundle goes to the listener kept in ActivityExtraReference under
 * ProxyActivity.class, and the activity then finishes. A failed launch delivers null.
 */
package com.ralvavan.store.inapp.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.ralvavan.utils.ActivityExtraReference;

/**
 * Launches the store's buy intent (extra INTENT_TO_LAUNCH) and hands the store's answer to the
 * BillingService listener left in ActivityExtraReference, then closes.
 */
public class ProxyActivity extends Activity {

    private static final int BUY_REQUEST = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state means the purchase was already launched, so it is not started a second
        // time.
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra("INTENT_TO_LAUNCH");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), BUY_REQUEST, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | NullPointerException e) {
            deliver(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BUY_REQUEST) {
            // The store's extras are used when present, else an empty bundle; for example
            // RESULT_CANCELED with no data gives RESPONSE_CODE 1.
            Bundle response = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
            if (!response.containsKey("RESPONSE_CODE")) {
                // No answer from the store counts as cancelled by the user (code 1).
                response.putInt("RESPONSE_CODE", resultCode == RESULT_OK ? 0 : 1);
            }
            deliver(response);
        }
    }

    private void deliver(Bundle response) {
        Object listener = ActivityExtraReference.getInstance().getExtra(ProxyActivity.class);
        if (listener instanceof BillingService.ResponseListener) {
            ((BillingService.ResponseListener) listener).onResult(response);
        }
        finish();
    }
}
