package jp.co.valvilio.sdtd.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The base of the app's push service for messages that arrive as intents: each intent that the
 * service is started with is handed to {@link #onMessage(Context, Intent)} on the service's worker
 * thread.
 */
public abstract class BasePushService extends IntentService {

    protected BasePushService() {
        super("BasePushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);
}
