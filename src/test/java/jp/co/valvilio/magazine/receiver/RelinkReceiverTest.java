/*
 * Delivers a relink broadcast straight to RelinkReceiver while a member is signed in, then checks
 * that the test server provided by OnServer ends up holding that member's device.
 */
package jp.co.valvilio.magazine.receiver;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.valvilio.magazine.OnServer;
import login.SignedInMember;

@RunWith(RobolectricTestRunner.class)
public class RelinkReceiverTest extends OnServer {

    /** The registration is a PUT declared without a body: it must still be sent. */
    @Test
    public void relinkAlarmRegistersTheDeviceOnTheServer() throws Exception {
        SignedInMember.signIn("easy-3", "device-3");
        new RelinkReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("jp.co.valvilio.magazine.RELINK_DEVICE"));

        // The registration request can finish after onReceive returns, so the test waits until the
        // server's device map holds the easy id.
        await(() -> server.devices().containsKey("easy-3"));
        // The server's recorded requests form the failure message, so a failure shows what the
        // server did receive.
        assertTrue(server.requests().toString(), server.devices().containsKey("easy-3"));
    }
}
