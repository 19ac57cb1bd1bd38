package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Lets the pages of a web view write to the log, through window.Logger.log(text).
 */
class Logger {

    private static final String TAG = "LEWebView";

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    static void attach(WebView webView) {
        webView.addJavascriptInterface(new Logger(), "Logger");
    }

    @JavascriptInterface
    public void log(String text) {
        Log.d(TAG, text);
    }
}
