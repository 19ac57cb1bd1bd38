package com.valvilio.tech.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notification.RegistrationModel;

@RunWith(RobolectricTestRunner.class)
public class RegistrationCacheTest {

    @Test
    public void writtenRegistrationIsReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(RegistrationCache.INSTANCE.readRegistration(app));

        RegistrationModel model = new RegistrationModel("access", "client", "secret", "user", "device",
                Collections.<String, Object>singletonMap("lang", "ja"));
        RegistrationCache.INSTANCE.writeRegistration(app, model);

        assertEquals(model, RegistrationCache.INSTANCE.readRegistration(app));
    }
}
