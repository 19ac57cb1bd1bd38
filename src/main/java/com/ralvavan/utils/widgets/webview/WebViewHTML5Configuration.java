package com.ralvavan.utils.widgets.webview;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Turns on what HTML5 pages need in a web view: JavaScript, DOM storage and web databases.
 */
public final class WebViewHTML5Configuration {

    private WebViewHTML5Configuration() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void applyHTML5Configuration(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }
}
