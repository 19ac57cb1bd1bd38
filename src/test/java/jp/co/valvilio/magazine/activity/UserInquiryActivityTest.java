package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.userinquiry.UserInquiryInputFragment;
import jp.co.valvilio.magazine.provider.db.UserInquiryDbProvider;

@RunWith(RobolectricTestRunner.class)
public class UserInquiryActivityTest extends OnServer {

    @Test
    public void sentInquiryReachesTheServerAndItsStoredRowIsGone() throws Exception {
        UserInquiryActivity activity = Robolectric.buildActivity(UserInquiryActivity.class).setup().get();
        UserInquiryInputFragment input = (UserInquiryInputFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("UserInquiryInputFragment");
        input.onItemSelected(UserInquiryActivity.Category.FEATURE);
        ((EditText) activity.findViewById(R.id.inquiry_text)).setText("Please add dark mode");
        activity.findViewById(R.id.confirm_button).performClick();
        await(() -> activity.findViewById(R.id.send_button) != null);
        activity.findViewById(R.id.send_button).performClick();

        await(() -> new UserInquiryDbProvider().getAllInquiries().isEmpty() && !server.inquiries().isEmpty());
        assertEquals(1, server.inquiries().size());
        assertEquals("Please add dark mode", server.inquiries().get(0).get("message").getAsString());
        assertEquals("feature", server.inquiries().get(0).get("category").getAsString());
        assertTrue(new UserInquiryDbProvider().getAllInquiries().isEmpty());
    }
}
