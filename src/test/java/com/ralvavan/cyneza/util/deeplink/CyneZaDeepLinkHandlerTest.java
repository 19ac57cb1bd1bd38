/*
 * Checks where CyneZaDeepLinkHandler.open sends a link opened from outside the app. Each test
 * marks the kiosk started first, and leave marks it left after each test so that state does not
 * carry into the next one. The store-link test receives the intent through the callback passed to
 * open. The web-link test passes no callback, registers a browser in Robolectric's package manager
 * and reads the activity the handler started.
 */
package com.ralvavan.cyneza.util.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ralvavan.cyneza.activity.detailview.CyneZaDetailActivity;
import com.ralvavan.dp.kioskkit.model.Issue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import app.deeplink2.DeepLinkHandler;
import app.resources.StringRes;
import jp.co.valvilio.magazine.PassedStart;

/**
 * A store link in the app's own scheme opens the store's detail screen for the linked item; a wrapped web link
 * (aqfDeeplink://https/host/path?query) opens its address in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class CyneZaDeepLinkHandlerTest {

    @After
    public void leave() {
        PassedStart.kioskLeft();
    }

    @Test
    public void issueLinkOpensIssueDetailScreen() {
        PassedStart.kioskStarted();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The scheme comes from the app's string resource, so the test follows whatever scheme is
        // configured. The host "issue" and the path "7" give the item kind and its id.
        Uri link = Uri.parse(activity.getString(StringRes.deepLinkScheme) + "://issue/7");
        // A one-element array lets the lambda store the intent even though a local captured by a
        // lambda must be effectively final.
        Intent[] opened = new Intent[1];

        CyneZaDeepLinkHandler handler = new CyneZaDeepLinkHandler();
        handler.open(activity, link, intent -> opened[0] = intent, DeepLinkHandler.DeepLinkSource.deepLinkFromExternal);

        assertNotNull(opened[0]);
        assertEquals(CyneZaDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("7", opened[0].getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Issue.class, opened[0].getSerializableExtra("EXTRA_ITEM_CLASS"));
        // Compares the whole flag set, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened[0].getFlags());
    }

    @Test
    public void wrappedWebLinkOpensItsAddressInTheBrowser() throws Exception {
        PassedStart.kioskStarted();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Without a registered activity that handles ACTION_VIEW for https in the default
        // category, no activity would resolve the browser intent.
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);

        new CyneZaDeepLinkHandler().open(activity, Uri.parse("aqfDeeplink://https/www.example.com/news/item?id=5"), null,
                DeepLinkHandler.DeepLinkSource.deepLinkFromExternal);

        assertEquals("https://www.example.com/news/item?id=5", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
