/*
 * Checks what RightsManager does on a Robolectric activity with a new PDFViewCtrl and UserSession.
 * Decrypting and encrypting both return null, and each fault is reported to the listener as a
 * Faulted status. Acquiring a policy from bytes alone leaves no user policy set.
 */
package com.zaltero.sdk.rights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.microsoft.rightsmanagement.UserPolicy;
import com.zaltero.sdk.PDFViewCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RightsManagerTest {

    /**
     * A stub policy with a fixed issued-to address and a non-owner flag, passed to calls that take
     * a UserPolicy.
     */
    private final UserPolicy policy = new UserPolicy() {
        @Override
        public String getIssuedTo() {
            return "reader@example.com";
        }

        @Override
        public boolean isIssuedToOwner() {
            return false;
        }
    };

    @Test
    public void protectedContentIsNeitherOpenedNorMadeWithoutTheRightsService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RightsManager rights = new RightsManager(activity, new PDFViewCtrl(activity), new UserSession());
        List<RightsManager.StatusMessage> statuses = new ArrayList<>();
        // Collects every status message in order, so the test can check both how many arrive and
        // their states.
        rights.setListener(statuses::add);

        assertNull(rights.decryptBytes(policy, new byte[] {1, 2, 3}));
        assertNull(rights.encryptBytes(policy, new byte[] {1, 2, 3}));
        // Three calls return null, yet only two statuses are expected, so one of these calls ends
        // without reporting a status.
        assertNull(rights.decryptBytes(null, new byte[] {1}));
        // Runs the work posted to the main looper, so any status delivered through it is in the
        // list before the count.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, statuses.size());
        assertEquals(RightsManager.RightsState.Faulted, statuses.get(0).getState());
        assertEquals(RightsManager.RightsState.Faulted, statuses.get(1).getState());
    }

    @Test
    public void acquiringAPolicyWithoutAnAddressEndsWhenTheAddressIsNotGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RightsManager rights = new RightsManager(activity, new PDFViewCtrl(activity), new UserSession());

        // A one-byte policy payload; the call is expected to end without a policy being set.
        rights.acquirePolicy(new byte[] {1});

        assertNull(rights.getUserPolicy());
    }
}
