/*
 * Handles incoming push messages on top of BasePushService. Each intent's message type is checked
 * through GoogleCloudMessaging, and only "gcm" data messages go on. Those are passed to whichever
 * of PushPayloadHandler or PushLinkHandler accepts the extras.
 */
package jp.co.valvilio.magazine.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.push.PushLinkHandler;
import jp.co.valvilio.magazine.push.PushPayloadHandler;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.sdtd.push.BasePushService;

/**
 * actionReceivedPushMessage is built when this class is first loaded, so
 * MagazineApplication.getAppContext() must already return the application by then.
 */
public class PushNotificationService extends BasePushService {
    /**
     * The action name is built from the running application's package name, so each installed
     * package gets its own action string.
     */
    public static final String actionReceivedPushMessage =
            MagazineApplication.getAppContext().getPackageName() + ".ACTION_RECEIVED_PUSH_MESSAGE";

    @Override
    protected void onMessage(Context context, Intent intent) {
        AppLogger.instance.log("onMessage");
        final Bundle extras = intent.getExtras();
        // GoogleCloudMessaging reads the type from the intent; it can be null, which the equals
        // check below treats as not "gcm".
        final String messageType = GoogleCloudMessaging.getInstance(context).
                getMessageType(intent);
        AppLogger.instance.log("message Type : " + messageType);

        if (!"gcm".equals(messageType)) { // skip handling of push if message type is not gcm
            AppLogger.instance.log("skip handling message");
            return;
        }

        // The payload handler is asked first, so extras that both handlers accept go only to
        // PushPayloadHandler. Extras that neither accepts are dropped without a log entry.
        if (PushPayloadHandler.canHandle(extras)) {
            PushPayloadHandler.handle(context, extras);
        } else if (PushLinkHandler.canHandle(extras)) {
            PushLinkHandler.handle(context, extras);
        }
    }
}
