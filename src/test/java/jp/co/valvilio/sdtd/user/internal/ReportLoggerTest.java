package jp.co.valvilio.sdtd.user.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportLoggerTest {

    @Test
    public void reportsGoOutAsExternalAnalyticsEvents() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("jp.co.valvilio.sdtd.analytics.ExternalEvent"));

        ReportLogger.reportSsoCredentialFound(app, "smartlock");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("_rem_sso_credential_found", received.get(0).getStringExtra("event-name"));
        Map<?, ?> data = (Map<?, ?>) received.get(0).getSerializableExtra("event-data");
        assertEquals("smartlock", data.get("source"));
    }
}
