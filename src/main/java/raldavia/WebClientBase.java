package raldavia;

import android.webkit.WebViewClient;

/**
 * Web client that each RaldaViaView hands to its web view; attach ties it to the view it will
 * serve.
 */
public abstract class WebClientBase extends WebViewClient {

    public abstract void attach(RaldaViaView raldaViaView);
}
