/*
 * Opens the free-access sign-up with the intent Navigator builds, plus a BSSID extra, as the app
 * does on a free-access Wi-Fi. It fills in both boxes, then checks the submit button stays
 * disabled until the terms toggle is touched, using wordsOnWindow and touch inherited from
 * OnServer.
 */
package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.util.Navigator;
import ui.attrs.ViewIds;

/** The free-access sign-up, as the app opens it on a free-access Wi-Fi (its BSSID). */
@RunWith(RobolectricTestRunner.class)
public class FreeAccessRegsActivityTest extends OnServer {

    @Test
    public void theAgreementToggleShowsItsWordAndATouchLetsTheUserSubmit() throws Exception {
        Intent intent = Navigator.getInstance().createFreeAccessIntent(RuntimeEnvironment.getApplication())
                .putExtra("BSSID", "00:11:22:33:44:55");
        FreeAccessRegsActivity activity = Robolectric.buildActivity(FreeAccessRegsActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(ViewIds.userIdField)).setText("hana");
        ((EditText) activity.findViewById(ViewIds.passwordField)).setText("secret");
        View submit = activity.findViewById(ViewIds.submitButton);
        // Both boxes are filled by now, so the disabled button shows that the agreement alone
        // still blocks submitting.
        assertFalse(submit.isEnabled());

        View toggle = activity.findViewById(ViewIds.toggleButton);
        // List.of with one element requires the toggle to show exactly the terms-of-use text and
        // nothing else.
        assertEquals(List.of(activity.getString(R.string.terms_of_use_check)), wordsOnWindow(toggle));
        touch(activity, toggle);
        // The same button object is checked again, so it is the toggle's touch that enabled it.
        assertTrue(submit.isEnabled());
    }
}
