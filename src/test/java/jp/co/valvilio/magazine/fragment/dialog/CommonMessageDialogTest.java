/*
 * Checks CommonMessageDialog under Robolectric: each test builds the dialog with its chained
 * setters, shows it through the show helper in a fresh AppCompatActivity, and reads the resulting
 * AlertDialog's message view and buttons. The first test checks that only a labelled action gets a
 * visible button, and that the positive button runs its action once and closes the dialog. The
 * second checks that an HTML message wins over a plain one and is shown as its link text.
 */
package jp.co.valvilio.magazine.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CommonMessageDialogTest {

    /**
     * DialogFragment.show only commits a transaction, so the main looper is idled before getDialog
     * is read; until it runs, the fragment has no dialog.
     */
    private AlertDialog show(CommonMessageDialog fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void positiveButtonRunsItsActionAndUnlabelledButtonsStayOut() {
        AtomicInteger runs = new AtomicInteger();
        // The negative action adds 100, so if it ran as well the count would read 101 rather than
        // 1.
        AlertDialog dialog = show(new CommonMessageDialog().setTitle("Title").setMessage("Body")
                .setPositiveLabel("OK").setPositiveAction(runs::incrementAndGet)
                .setNegativeAction(() -> runs.addAndGet(100)));

        assertEquals("Body", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // a negative action without a label gets no button
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work that the click posts run before the count and the showing state are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly 1 means the positive action ran once and the negative action never ran.
        assertEquals(1, runs.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void htmlMessageReplacesThePlainOne() {
        AlertDialog dialog = show(new CommonMessageDialog().setMessage("plain")
                .setHtmlMessage("<a href=\"https://example.com\">link</a>").setPositiveLabel("OK"));

        TextView message = dialog.findViewById(android.R.id.message);
        // The view shows the anchor's text, neither "plain" nor the markup.
        assertEquals("link", message.getText().toString());
        assertTrue(dialog.isShowing());
    }
}
