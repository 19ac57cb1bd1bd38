/*
 * On any broadcast, logs the action and then, on a background task, fetches user inquiries from
 * the inquiry service when the device has a network connection; offline broadcasts are ignored.
 */
package jp.co.valvilio.magazine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import background.BackgroundTask2;

import service.UserInquiryService;

import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.NetworkUtil;

public class UserInquiryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.instance.logInfo("intent received by UserInquiryReceiver: " + intent.getAction());

        // Work runs on a background task so onReceive returns without waiting for the network
        // call.
        new BackgroundTask2() {
            @Override
            protected void doInBackground() {
                if (NetworkUtil.getInstance().isConnected()) {
                    UserInquiryService.getInstance().fetchInquiries(3);
                }
            }
        }.execute(new Void[0]);
    }
}
