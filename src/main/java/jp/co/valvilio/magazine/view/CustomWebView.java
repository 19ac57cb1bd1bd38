package jp.co.valvilio.magazine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.valvilio.magazine.util.DeviceUtil;
import jp.co.valvilio.magazine.util.NetworkUtil;

/**
 * Base custom implementation of {@link WebView} that can be shared by all web viewer.
 * It handles network connectivity and enable javascript execution,
 * provides default custom user-agent for the view and back key press.
 */

public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(DeviceUtil.getUserAgent(context));
        
        // Back key navigates back in the page history when possible.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only consumes the back key when there is history; returning false lets the host
                // handle back otherwise.
                if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        goBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * This overrides the default implementation of {@link WebView#loadUrl(String)}
     * with handling for network connectivity.
     */
    @Override
    public void loadUrl(String url) {
        // Every load is checked at call time, so an offline device gets the bundled error page
        // instead of a failed request; the check is skipped for loads that bypass this override.
        if (NetworkUtil.getInstance().isConnected()) {
            super.loadUrl(url);
        } else {
            super.loadUrl("file:///android_asset/network_error.html");
        }
    }

}
