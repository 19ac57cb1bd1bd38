/*
 * Tests the full-screen web screen, which reads its link from the WEB_LINK_EXTRA extra. For a
 * document link, the WebView is expected to load it inside a viewer page while a ProgressBar
 * shows. The ProgressBar must leave the view tree once hideProgressBar runs or the WebViewClient
 * reports the page finished. Without the extra, the screen is expected to finish during create.
 * Pixels is initialised before each test.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import view.utils.Pixels;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LEWebViewFullScreenActivityTest {

    /**
     * Pre-order search: the root first, then children in order, returning null when no view of the
     * type exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Before
    public void initPixels() {
        // Done once at the app's start, before any screen uses Pixels.
        Pixels.initCache(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void opensARemoteDocumentThroughTheViewerOnceLoaded() {
        Intent intent = new Intent().putExtra(LEWebViewFullScreenActivity.WEB_LINK_EXTRA, "http://example.invalid/doc.pdf");
        LEWebViewFullScreenActivity activity =
                Robolectric.buildActivity(LEWebViewFullScreenActivity.class, intent).setup().get();
        // android.R.id.content is the frame holding the screen's own layout, so the search skips
        // the window decoration.
        View content = activity.findViewById(android.R.id.content);
        // The spinner is expected right after setup, before any load has finished.
        assertNotNull(find(content, ProgressBar.class));

        // Called directly to stand in for the end of loading.
        activity.hideProgressBar();

        WebView webView = find(content, WebView.class);
        assertNotNull(webView);
        // The given link appears unchanged as the url parameter of the viewer address, after
        // embedded=true.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=http://example.invalid/doc.pdf",
                shadowOf(webView).getLastLoadedUrl());
        // find ignores visibility, so null means the ProgressBar was removed from the tree, not
        // just hidden.
        assertEquals(null, find(content, ProgressBar.class));
    }

    @Test
    public void theSpinnerGoesWhenTheViewersPageFinishes() {
        Intent intent = new Intent().putExtra(LEWebViewFullScreenActivity.WEB_LINK_EXTRA, "http://example.invalid/doc.pdf");
        LEWebViewFullScreenActivity activity =
                Robolectric.buildActivity(LEWebViewFullScreenActivity.class, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // after 10 s of loading the page shows under the spinner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        WebView webView = find(content, WebView.class);
        assertNotNull(find(content, ProgressBar.class));

        // Calls the registered WebViewClient's onPageFinished by hand with the last loaded URL, as
        // the WebView would when the viewer page finishes.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());

        assertEquals(null, find(content, ProgressBar.class));
    }

    @Test
    public void closesWithoutALink() {
        // Only create runs, not the full setup; the screen is expected to be finishing already
        // when the intent carries no link.
        ActivityController<LEWebViewFullScreenActivity> controller =
                Robolectric.buildActivity(LEWebViewFullScreenActivity.class, new Intent()).create();

        assertTrue(controller.get().isFinishing());
    }
}
