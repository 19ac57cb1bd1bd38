package webclient;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import raldavia.RaldaViaView;
import raldavia.WebClientBase;

/**
 * The web client that the kiosk registers for web cells: tells the attached RaldaViaView when its
 * page has loaded, and lets it report its load state when the page fails.
 * KioskInitializer registers it.
 */
public class DefaultWebClient extends WebClientBase {

    private RaldaViaView view;

    @Override
    public void attach(RaldaViaView raldaViaView) {
        this.view = raldaViaView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (view != null) {
            view.notifyPageLoaded(url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        if (view != null) {
            view.notifyLoadState();
        }
    }
}
