package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import bus.BusProvider;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.dialog.AppDialogOnViewerFragment;

/** The pages that the reader shows reach ReaderEvents; reaching the last page shows the end-of-issue dialog with its four choices. */
@RunWith(RobolectricTestRunner.class)
public class ReaderEventsTest {

    private static DialogFragment endOfIssue(CustomReaderActivity reader) {
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppDialogOnViewerFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void pageViewsReachReaderEventsAndTheLastPageShowsTheEndOfIssue() throws Exception {
        // the bus that the start registers ReaderEvents on (ReaderApplication.onCreate)
        BusProviderInterface bus = new BusProvider();
        ServiceLocator.getInstance().register(BusProviderInterface.class, bus);
        bus.register(ReaderEvents.INSTANCE);
        try {
            CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
            reader.onPageSelected(2);
            ReaderOnIssueFolder.settle(reader);
            assertNull(endOfIssue(reader));

            reader.onPageSelected(3);
            ReaderOnIssueFolder.settle(reader);
            DialogFragment endOfIssue = endOfIssue(reader);
            assertNotNull(endOfIssue);
            // its four choices, each with its word
            assertEquals(Arrays.asList(reader.getString(R.string.cancel), reader.getString(R.string.b2c_dialog_back_to_home),
                            reader.getString(R.string.b2c_dialog_back_to_previous), reader.getString(R.string.b2c_dialog_back_to_top)),
                    OnServer.texts(endOfIssue.getDialog().getWindow().getDecorView()));
        } finally {
            bus.unregister(ReaderEvents.INSTANCE);
        }
    }
}
