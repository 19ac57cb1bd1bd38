/*
 * Chrome client used only in debug mode: it keeps the element's geolocation handling and also
 * copies page console messages and JavaScript alerts into the Android log under the LEWebView tag.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

class ConsoleChromeClient extends WebLayoutElement.GeolocationChromeClient {
    final ConfiguredWebView configuredWebView;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("LEWebView", "Console message from " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " : " + consoleMessage.message());
        // Returning true marks the console message as handled by this client.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.d("LEWebView", "Webview alert from " + url + " " + message);
        // The alert is only logged here; the base chrome client then handles it as usual.
        return super.onJsAlert(view, url, message, result);

    }

    ConsoleChromeClient(ConfiguredWebView configuredWebView) {
        // The enclosing instance for the inner superclass comes from the element that owns the web
        // view.
        configuredWebView.webLayout.super();
        this.configuredWebView = configuredWebView;
    }
}
