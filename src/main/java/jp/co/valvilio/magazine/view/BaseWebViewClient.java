package jp.co.valvilio.magazine.view;

import android.webkit.WebViewClient;

/**
 * Base {@link android.webkit.WebViewClient} for the web views of the app.
 */

public class BaseWebViewClient extends WebViewClient {

}
