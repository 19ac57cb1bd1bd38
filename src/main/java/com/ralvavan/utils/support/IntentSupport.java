package com.ralvavan.utils.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.atomic.AtomicInteger;

public class IntentSupport {

    private static final AtomicInteger requestId = new AtomicInteger();

    /** A request code not handed out before in this process, for pending intents. */
    public static int getUniqueRequestId() {
        return requestId.incrementAndGet();
    }

    /** Whether some installed activity can open the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
