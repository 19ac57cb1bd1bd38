package web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * What a book's pages may call from JavaScript (as "OpenBook"): close() leaves the book. Written
 * from its caller, OpenBookActivity.
 */
public class JsBridge {

    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(activity::finish);
    }
}
