/*
 * Fills the activity with a bare WebView and loads the URL passed in the extra, with JavaScript
 * and file access switched on.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Debug screen: a bare WebView showing the URL of the "extra_url" extra, with JavaScript on.
 */
public class PureWebViewActivity extends Activity {

    public static final String EXTRA_URL = "extra_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without the extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
