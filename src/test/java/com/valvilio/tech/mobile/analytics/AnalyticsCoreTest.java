package com.valvilio.tech.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsCoreTest {

    @Test
    public void itsProviderStartsTheClientThatEventsAreSentTo() {
        Robolectric.setupContentProvider(AnalyticsInitContentProvider.class);
        assertNotNull(AnalyticsApi.getInstance());
        new Event("_rem_launch", null).send();
    }

    @Test
    public void loginAndLogoutBroadcastsKeepTheUserStateInTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        LocalCache cache = LocalCache.Companion.getOrCreate(app);
        CacheInitializer receiver = new CacheInitializer(cache);

        receiver.onReceive(app, new Intent("com.valvilio.esd.sdk.events.user.login").putExtra("loginMethod", "password"));
        assertTrue(cache.isLoggedIn());
        assertEquals("password", cache.getLoginMethod());

        receiver.onReceive(app, new Intent("com.valvilio.esd.sdk.events.user.logout").putExtra("logoutMethod", "single"));
        assertFalse(cache.isLoggedIn());
        assertNull(cache.getLoginMethod());
        assertEquals("single", cache.getLogoutMethod());
    }

    @Test
    public void deviceIdentifierIsTheHashedAndroidIdAndIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        DeviceIdentifier.Companion.initialize$magazine(app);
        String id = DeviceIdentifier.Companion.getIdentifier();
        // SHA-256 of "abc"
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", id);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        DeviceIdentifier.Companion.initialize$magazine(app);
        assertEquals(id, DeviceIdentifier.Companion.getIdentifier());
    }
}
