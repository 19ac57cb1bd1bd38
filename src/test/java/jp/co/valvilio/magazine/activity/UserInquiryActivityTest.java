/*
 * Drives the inquiry screen through simulated touches against the test server that OnServer
 * provides. A category is picked from a dialog, text is typed, and the inquiry is confirmed and
 * sent. Each test then waits until the local inquiry store is empty and the server holds the
 * inquiry. The second test rebuilds the activity on the confirm screen, so the chosen category and
 * text must outlive recreation. tap checks that a view is on screen, sized and worded before
 * touching it, then settles.
 */
package jp.co.valvilio.magazine.activity;

import static jp.co.valvilio.magazine.SignedInState.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.provider.db.UserInquiryDbProvider;

@RunWith(RobolectricTestRunner.class)
public class UserInquiryActivityTest extends OnServer {

    @Test
    public void aUserChoosesACategoryTypesAndSendsWithTouches() throws Exception {
        UserInquiryActivity activity = Robolectric.buildActivity(UserInquiryActivity.class).setup().get();
        // settle() follows setup and every tap, so each step acts on the screen as the previous
        // one left it.
        settle();

        // Confirm with no category chosen says so
        tap(activity, activity.findViewById(R.id.confirm_button));
        // The error is read from the latest dialog shown; its message only needs to contain the
        // category error string.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(((TextView) error.findViewById(android.R.id.message)).getText())
                .contains(activity.getString(R.string.error_category_default)));
        // button1 is the dialog's positive button; tapping it closes the error so the form can be
        // used again.
        tap(error, error.findViewById(android.R.id.button1));

        tap(activity, activity.findViewById(R.id.select_view));
        Dialog categories = ShadowDialog.getLatestDialog();
        // The category row is found by its exact text inside the dialog's decor view, not by id.
        tap(categories, withText(categories.getWindow().getDecorView(), activity.getString(R.string.about_feature)));
        assertEquals(activity.getString(R.string.about_feature), ((TextView) activity.findViewById(R.id.select_text)).getText().toString());
        EditText inquiry = activity.findViewById(R.id.inquiry_text);
        tap(activity, inquiry);
        inquiry.setText("Please add dark mode"); // what the keyboard types into the focused box
        settle();
        tap(activity, activity.findViewById(R.id.confirm_button));
        tap(activity, activity.findViewById(R.id.send_button));

        // Both conditions are needed: the local store is emptied only once the send is done, and
        // the server must have received it.
        await(() -> new UserInquiryDbProvider().getAllInquiries().isEmpty() && !server.inquiries().isEmpty());
        assertEquals(1, server.inquiries().size());
        assertEquals("Please add dark mode", server.inquiries().get(0).get("message").getAsString());
        // The about_feature choice travels to the server as the category value "feature".
        assertEquals("feature", server.inquiries().get(0).get("category").getAsString());
        assertTrue(new UserInquiryDbProvider().getAllInquiries().isEmpty());
    }

    @Test
    public void aUserWhoTurnsTheDeviceOnTheConfirmScreenSendsAndIsThanked() throws Exception {
        ActivityController<UserInquiryActivity> controller = Robolectric.buildActivity(UserInquiryActivity.class).setup();
        UserInquiryActivity activity = controller.get();
        settle();
        tap(activity, activity.findViewById(R.id.select_view));
        Dialog categories = ShadowDialog.getLatestDialog();
        tap(categories, withText(categories.getWindow().getDecorView(), activity.getString(R.string.about_ui)));
        EditText inquiry = activity.findViewById(R.id.inquiry_text);
        tap(activity, inquiry);
        inquiry.setText("Bigger text, please");
        settle();
        tap(activity, activity.findViewById(R.id.confirm_button));

        activity = controller.recreate().get(); // the device is turned
        settle();
        // Send is tapped on the recreated activity, so the confirm screen and its text must have
        // been restored.
        tap(activity, activity.findViewById(R.id.send_button));
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing() && String.valueOf(((TextView) thanks.findViewById(android.R.id.message)).getText())
                .contains(activity.getString(R.string.thanks_for_user_inquiry)));
        await(() -> new UserInquiryDbProvider().getAllInquiries().isEmpty() && !server.inquiries().isEmpty());
        assertEquals("Bigger text, please", server.inquiries().get(0).get("message").getAsString());
    }

    /** A finger's tap in the middle of the view's place on its window; the view shows, with a size and a word. */
    private static void tap(Window.Callback window, View view) throws InterruptedException {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // An input box may be empty before typing, so only it is exempt from needing visible
        // words.
        assertTrue(view instanceof EditText || !texts(view).isEmpty());
        OnServer.touch(window, view);
        settle();
    }

    private static View withText(View view, String text) {
        // contentEquals compares characters only, so a styled CharSequence still matches a plain
        // String.
        return firstShown(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}
