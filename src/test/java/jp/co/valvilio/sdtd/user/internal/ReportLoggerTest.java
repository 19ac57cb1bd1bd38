/*
 * Captures the local broadcasts that ReportLogger sends under the external analytics action and
 * checks each event's name and data map. One test covers a sad-parrot report, whose stack text
 * arrives deflated and Base64-encoded.
 */
package jp.co.valvilio.sdtd.user.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportLoggerTest {

    /** The external analytics events that the app broadcasts from now on. */
    private static List<Intent> externalEvents(Application app) {
        final List<Intent> received = new ArrayList<>();
        // The receiver only sees broadcasts sent after it is registered, so each test registers
        // before it reports.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("jp.co.valvilio.sdtd.analytics.ExternalEvent"));
        return received;
    }

    @Test
    public void reportsGoOutAsExternalAnalyticsEvents() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = externalEvents(app);

        ReportLogger.reportSsoCredentialFound(app, "smartlock");
        // The local broadcast is delivered through the main looper, so the looper is idled before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one event arrives for one report.
        assertEquals(1, received.size());
        assertEquals("_rem_sso_credential_found", received.get(0).getStringExtra("event-name"));
        // The event data travels as a Serializable map extra.
        Map<?, ?> data = (Map<?, ?>) received.get(0).getSerializableExtra("event-data");
        assertEquals("smartlock", data.get("source"));
    }

    @Test
    public void aSadParrotReportHoldsTheWholeStackOfTheThrowable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = externalEvents(app);
        Exception e = new IllegalStateException("boom");

        ReportLogger.reportSadParrot(app, "code", null, e);
        shadowOf(Looper.getMainLooper()).idle();

        Map<?, ?> data = (Map<?, ?>) received.get(0).getSerializableExtra("event-data");
        // The report is URL-safe Base64 without padding or line breaks, wrapped around
        // zlib-deflated bytes, and the test undoes both layers in turn.
        byte[] deflated = Base64.decode((String) data.get("report"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String report = new String(new InflaterInputStream(new ByteArrayInputStream(deflated)).readAllBytes(), "UTF-8");
        StackTraceElement[] stack = e.getStackTrace();
        // The report starts with the throwable's toString line and ends with its last stack frame
        // after a space, which shows the whole stack is there and not a cut-off prefix.
        assertTrue(report, report.startsWith(e + "\n") && report.endsWith(" " + stack[stack.length - 1] + "\n"));
    }
}
