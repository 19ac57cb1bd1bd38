/*
 * Checks that a subscription the server refuses ends in the failed dialog. A signed-in member
 * opens the SUBSCRIBE_INFO dialog, ticks the terms check and taps subscribe, and the test waits
 * for the SUBSCRIBE_FAILED fragment. It then checks that the server received a PUT to
 * /v1.0/subscriptions and that the failed dialog shows the formatted failure message.
 */
package jp.co.valvilio.magazine.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import login.SignedInMember;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionDialogFragmentTest extends OnServer {

    @Test
    public void refusedSubscriptionEndsInTheFailedDialog() throws Exception {
        SignedInMember.signIn("easy-2", "device-2");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The four trailing arguments are all passed as null.
        SubscriptionDialogFragment.show(activity.getSupportFragmentManager(),
                SubscriptionDialogFragment.DialogType.SUBSCRIBE_INFO, null, null, null, null);
        ShadowLooper.idleMainLooper();
        Dialog info = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SUBSCRIBE_INFO")).getDialog();
        // The terms box is ticked before subscribe is tapped.
        info.findViewById(R.id.terms_of_use_check).performClick();
        info.findViewById(R.id.subscribe_container).performClick();

        await(() -> activity.getSupportFragmentManager().findFragmentByTag("SUBSCRIBE_FAILED") != null);
        // The full request list is the failure message, so a miss shows what was actually sent.
        assertTrue(server.requests().toString(), server.requests().contains("PUT /v1.0/subscriptions"));
        Dialog failed = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SUBSCRIBE_FAILED")).getDialog();
        assertTrue(failed.isShowing());
        // The expected text is the string resource formatted with the login link, passed through
        // Html.fromHtml and turned back into plain text, so both sides are compared without
        // markup.
        assertEquals(Html.fromHtml(activity.getString(R.string.subscribe_failed_dialog_message, "https://reader.example/login")).toString(),
                ((TextView) failed.findViewById(R.id.link_text)).getText().toString());
    }
}
