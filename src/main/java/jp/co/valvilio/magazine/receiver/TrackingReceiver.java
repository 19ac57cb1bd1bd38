/*
 * On any broadcast, logs the action and then, on a background task, syncs tracking data through
 * the tracking service if the device currently has a network connection. When offline, the
 * broadcast is ignored and no retry is scheduled here.
 */
package jp.co.valvilio.magazine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import background.BackgroundTask2;

import service.TrackingService;

import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.NetworkUtil;

public class TrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.instance.logInfo("intent received by TrackingReceiver: " + intent.getAction());

        syncTracking();
    }

    private void syncTracking() {
        // The connectivity check and sync run off the main thread, so the receiver returns at once
        // and the network call does not block it.
        new BackgroundTask2() {
            @Override
            protected void doInBackground() {
                if (NetworkUtil.getInstance().isConnected()) {
                    TrackingService.getInstance().sync();
                }
            }
        }.execute(new Void[0]);
    }
}
