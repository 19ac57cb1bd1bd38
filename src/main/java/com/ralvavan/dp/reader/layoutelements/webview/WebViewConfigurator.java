package com.ralvavan.dp.reader.layoutelements.webview;

import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common settings of the web views that show an element's HTML text: JavaScript on, the page's
 * own viewport width, no zoom controls and a transparent background so the element's colour shows.
 */
public final class WebViewConfigurator {

    private WebViewConfigurator() {
    }

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }
}
