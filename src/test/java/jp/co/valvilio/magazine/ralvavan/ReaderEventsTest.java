package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bus.BusProvider;
import jp.co.valvilio.magazine.fragment.dialog.AppDialogOnViewerFragment;

/** The pages that the reader shows reach ReaderEvents; reaching the last page shows the end-of-issue dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReaderEventsTest {

    private static boolean showsEndOfIssue(CustomReaderActivity reader) {
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppDialogOnViewerFragment) {
                return true;
            }
        }
        return false;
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
            assertFalse(showsEndOfIssue(reader));

            reader.onPageSelected(3);
            ReaderOnIssueFolder.settle(reader);
            assertTrue(showsEndOfIssue(reader));
        } finally {
            bus.unregister(ReaderEvents.INSTANCE);
        }
    }
}
