/*
 * Tests the sort dialog for downloaded issues. A ListFragment with no view is added to the
 * activity and receives picks through SelectDialogFragment.Listener. showSortDialog opens the
 * dialog with DOWNLOADED_SIZE_DESCEND as the current order. The test collects the item rows and
 * checks that there are six and that only the row labelled with the current key shows its check.
 * It then clicks the sixth row and checks that the listener got TITLE_ASCEND once and that the
 * dialog closed.
 */
package jp.co.valvilio.magazine.fragment.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.base.SelectDialogFragment;
import jp.co.valvilio.magazine.util.SortKey;

@RunWith(RobolectricTestRunner.class)
public class DownloadedZaveSortDialogFragmentTest {

    /** The downloaded-issues list, which the dialog tells of the order picked. */
    public static class ListFragment extends Fragment implements SelectDialogFragment.Listener<SortKey> {
        /**
         * Keeps every pick in order, so the test can check both how many arrived and which one.
         */
        final List<SortKey> picked = new ArrayList<>();

        @Override
        public void onItemSelected(SortKey item) {
            picked.add(item);
        }
    }

    @Test
    public void listsTheSixOrdersMarksTheCurrentOneAndReportsThePick() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ListFragment list = new ListFragment();
        // commitNow attaches the fragment at once, so it is already in the manager when it is
        // passed to showSortDialog as the listener.
        fragmentManager.beginTransaction().add(list, "list").commitNow();

        DownloadedZaveSortDialogFragment.showSortDialog(list, fragmentManager, SortKey.DOWNLOADED_SIZE_DESCEND);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadedZaveSortDialogFragment dialogFragment =
                (DownloadedZaveSortDialogFragment) fragmentManager.findFragmentByTag("zaveSortDialog");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();

        // The container of the rows is found by going two levels up from the first item_name view.
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.item_name).getParent().getParent();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Only children that hold an item_name count as rows; any other child of the container
            // is skipped.
            if (content.getChildAt(i).findViewById(R.id.item_name) != null) {
                items.add(content.getChildAt(i));
            }
        }
        assertEquals(6, items.size());
        String sizeLabel = activity.getString(SortKey.DOWNLOADED_SIZE_DESCEND.stringRes);
        for (View item : items) {
            // A row is current when its label equals DOWNLOADED_SIZE_DESCEND's string. That row
            // must show its check as VISIBLE, and the other five as GONE.
            boolean isCurrent = ((TextView) item.findViewById(R.id.item_name)).getText().toString().equals(sizeLabel);
            assertEquals(isCurrent ? View.VISIBLE : View.GONE, item.findViewById(R.id.item_check).getVisibility());
        }

        // Index 5 is the sixth row, whose pick is expected to be TITLE_ASCEND.
        items.get(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.picked.size());
        assertEquals(SortKey.TITLE_ASCEND, list.picked.get(0));
        assertFalse(dialog.isShowing());
    }
}
