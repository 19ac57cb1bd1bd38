/*
 * Declares how deep-link URIs are handled. A handler says whether it can take a URI, from inside
 * or from outside the app. It opens the URI with an activity and an IntentCallback, tagged with
 * the source the link came from.
 */
package app.deeplink2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public interface DeepLinkHandler {
    public void open(Activity activity, Uri uri, IntentCallback aIntentCallback, DeepLinkSource source);
    public boolean canHandle(Context context, Uri aUri);
    boolean canHandleExternal(Context context, Uri aUri);
    void cancel();

    public enum DeepLinkSource {
        deepLinkFromBanner,
        deepLinkFromExternal,
        deepLinkFromWebView,
        deepLinkFromReader
    }
}
