/*
 * Checks which bundled page the internal browser shows. shownAsset takes the URL the shadow
 * WebView last loaded, requires it to be under android_asset, and reads that asset as UTF-8 text.
 * One test reaches the browser from the about screen's licence link. The other calls the installed
 * WebViewClient's onReceivedError directly, as a failed connection would.
 */
package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import ui.attrs.ViewIds;

/**
 * The internal browser shows the bundled pages: the licences page opened from the about screen,
 * and the error page that a failed connection falls back to.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalBrowserActivityTest {

    @Before
    public void passTheStart() {
        PassedStart.enter();
    }

    @After
    public void leave() {
        PassedStart.leave();
    }

    /** The bundled page that the web view was last given, read from the app's assets. */
    private static String shownAsset(InternalBrowserActivity browser) throws IOException {
        WebView web = browser.findViewById(R.id.internal_browser_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL doubles as the failure message, so a page loaded from the network is named in
        // the failed assertion.
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream in = browser.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void licencesPageOpensFromTheAboutScreen() throws IOException {
        AboutThisAppActivity about = Robolectric.buildActivity(AboutThisAppActivity.class).setup().get();
        about.findViewById(ViewIds.softwareLicenseText).performClick();
        // The intent the about screen started is taken and then used to build the browser, so its
        // extras choose the page.
        Intent opened = shadowOf(about).getNextStartedActivity();

        InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class, opened).setup().get();

        assertTrue(shownAsset(browser).contains("Apache License, Version 2.0"));
    }

    @Test
    public void failedConnectionShowsTheErrorPage() throws IOException {
        // createIntent needs only a Context, so a plain Activity that is built but never set up is
        // enough.
        InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class,
                InternalBrowserActivity.createIntent(Robolectric.buildActivity(android.app.Activity.class).get(),
                        InternalBrowserActivity.PageType.NEWS)).setup().get();
        WebView web = browser.findViewById(R.id.internal_browser_webview);

        // The four-argument onReceivedError is the callback with an error code and failing URL,
        // and the shadow returns the client the activity installed.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://reader.example/news/");

        assertTrue(shownAsset(browser).contains("No connection"));
    }
}
