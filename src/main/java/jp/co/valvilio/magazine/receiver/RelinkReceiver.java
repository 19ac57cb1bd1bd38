/*
 * On any broadcast, reads the stored user easy ID from shared preferences and, if one exists, asks
 * the auth service to link this device to that ID through an asynchronous callback. The action is
 * only logged and does not change the behaviour.
 */
package jp.co.valvilio.magazine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import jp.co.valvilio.magazine.util.SharedPrefUtil;

import auth.AuthService;

public class RelinkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        AppLogger.instance.logInfo("intent received by RelinkReceiver: " + intent.getAction());
        String easyId = SharedPrefUtil.STRING_KEY.USER_EASY_ID.get();
        // With no stored ID there is nothing to link, so the receiver returns before contacting
        // the auth service.
        if (easyId == null) {
            return;
        }
        AuthService.getInstance().linkDevice(easyId, new AuthService.AuthCallback() {
            @Override
            public void onSuccess() {
                CrashlyticsWrapper.instance.recordException(new Exception("succeeded to link device"));
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }
}
