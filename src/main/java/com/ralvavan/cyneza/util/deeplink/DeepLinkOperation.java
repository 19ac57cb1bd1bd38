/*
 * Contract for a single link-resolution attempt: start() works on a URI and reports an intent,
 * completion, a fallback request or an error through OperationCallback, and cancel() stops it.
 */
package com.ralvavan.cyneza.util.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.deeplink2.DeepLinkHandler;

public interface DeepLinkOperation {

    void start(Activity activity, Uri uri, DeepLinkHandler.DeepLinkSource deepLinkSource, OperationCallback callback);

    void cancel();

    public interface OperationCallback {

        void onIntentReady(Intent intent);

        void onFinished();

        void onFallback();

        void onError(String title, String message);
    }
}
