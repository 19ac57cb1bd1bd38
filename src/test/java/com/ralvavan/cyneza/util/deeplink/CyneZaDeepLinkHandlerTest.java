package com.ralvavan.cyneza.util.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralvavan.cyneza.activity.detailview.CyneZaDetailActivity;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cyneza.CyneZaManager;
import app.deeplink2.DeepLinkHandler;
import app.kiosk5.KioskInitializer;
import app.reader2.KioskApplication;
import app.resources.StringRes;
import error.ErrorListener;

/**
 * A store link in the app's own scheme opens the store's detail screen for the linked item.
 */
@RunWith(RobolectricTestRunner.class)
public class CyneZaDeepLinkHandlerTest {

    @After
    public void unregisterStartLogger() {
        // the start registers a bus logger in the process-wide locator; other tests expect none
        ServiceLocator.getInstance().register(LoggerInterface.class, (LoggerInterface) null);
    }

    @Test
    public void issueLinkOpensIssueDetailScreen() {
        // as the app's start joins the store: the manager, then its factories
        KioskApplication.create(RuntimeEnvironment.getApplication());
        ((KioskApplication) CyneZaManager.getInstance()).getTaskProvider().initialize(CyneZaManager.getInstance());
        new KioskInitializer(RuntimeEnvironment.getApplication(), new ErrorListener() {
            @Override
            public void showErrorDialog() {
            }

            @Override
            public void onConnectionError(ConnectionError error) {
            }

            @Override
            public void onConnectionFailed(ConnectionError error) {
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri link = Uri.parse(activity.getString(StringRes.deepLinkScheme) + "://issue/7");
        Intent[] opened = new Intent[1];

        CyneZaDeepLinkHandler handler = new CyneZaDeepLinkHandler();
        handler.open(activity, link, intent -> opened[0] = intent, DeepLinkHandler.DeepLinkSource.deepLinkFromExternal);

        assertNotNull(opened[0]);
        assertEquals(CyneZaDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("7", opened[0].getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Issue.class, opened[0].getSerializableExtra("EXTRA_ITEM_CLASS"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened[0].getFlags());
    }
}
