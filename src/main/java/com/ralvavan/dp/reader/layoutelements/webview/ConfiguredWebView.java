/*
 * Builds the WebView for one web layout element, sized to the element's bounds and wired to its
 * page client; the chrome client also logs console output only when engine debug logs are on.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EngineConfig;

class ConfiguredWebView extends WebLayoutElement.ContentWebView {
    final WebLayoutElement webLayout;

    ConfiguredWebView(WebLayoutElement webLayout, Context context) {
        // ContentWebView is an inner class of WebLayoutElement, so its constructor needs the
        // owning element as the enclosing instance.
        webLayout.super(context);
        this.webLayout = webLayout;

        setLayoutParams(new FrameLayout.LayoutParams((int) webLayout.bounds.size.width, (int) webLayout.bounds.size.height));
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setPadding(0, 0, 0, 0);
        setFocusable(true);

        setWebViewClient(webLayout.new PageClient());

        if (EngineConfig.debugLogs) {
            setWebChromeClient(new ConsoleChromeClient(this));
        } else {
            setWebChromeClient(webLayout.new GeolocationChromeClient());
        }
    }
}
