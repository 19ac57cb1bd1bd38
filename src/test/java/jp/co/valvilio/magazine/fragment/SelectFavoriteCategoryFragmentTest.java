/*
 * Signs a member in, opens the favorite category fragment in a bare AppCompatActivity, taps two
 * categories and presses done. It then checks that the server received a PUT listing their ids in
 * tap order. After local user data is cleared, the fragment is reopened to check that the order
 * numbers come back from the server. item and order read rows by their toggle text.
 */
package jp.co.valvilio.magazine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.provider.db.RealmDbProvider;
import login.SignedInMember;

@RunWith(RobolectricTestRunner.class)
public class SelectFavoriteCategoryFragmentTest extends OnServer {

    /** The list item whose toggle names the category, or null. */
    private static View item(RecyclerView list, String name) {
        // Only rows currently bound as children are searched, so a row off screen or not yet bound
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.select_favorite_category_item_toggle)).getText().toString())) {
                return item;
            }
        }
        return null;
    }

    private static String order(RecyclerView list, String name) {
        TextView order = item(list, name).findViewById(R.id.select_favorite_category_item_order);
        // A hidden order badge reads as "", which is how an unchosen category is recognised.
        return order.getVisibility() == View.VISIBLE ? order.getText().toString() : "";
    }

    private RecyclerView open(AppCompatActivity activity) throws InterruptedException {
        SelectFavoriteCategoryFragment fragment = SelectFavoriteCategoryFragment.newInstance(false);
        // replace, not add, so reopening swaps out the earlier fragment instead of stacking a
        // second one.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.select_favorite_category_recycle);
        // The list counts as loaded once the first category the test taps has a bound row.
        await(() -> item(list, "料理") != null);
        return list;
    }

    @Test
    public void chosenCategoriesAreStoredOnTheServerAndReadBack() throws Exception {
        SignedInMember.signIn("easy-1", "device-1");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = open(activity);
        // the member's stored choice (none yet) has come back from the server before the user chooses
        await(() -> server.requests().contains("GET /v1.0/favoritecategories/id/easy-1"));
        // Twenty 10 ms pauses, each followed by draining the main looper, give the server's reply
        // time to reach the screen before the taps.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        item(list, "料理").findViewById(R.id.select_favorite_category_item_toggle).performClick();
        // Draining the looper after each tap lets its update run before the next tap.
        ShadowLooper.idleMainLooper();
        item(list, "ビジネス").findViewById(R.id.select_favorite_category_item_toggle).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.select_favorite_category_done_button).performClick();
        // The ids in the path follow tap order: the first tapped category is 30, the second 20.
        await(() -> server.requests().stream().anyMatch(r -> r.startsWith("PUT /v1.0/favoritecategories/id/easy-1/30,20/")));
        // The full request log is the failure message, so a mismatch shows what was actually sent.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("PUT /v1.0/favoritecategories/id/easy-1/30,20/")));

        // read back on a device that stores none: the choice comes from the server
        RealmDbProvider.clearUserData();
        RecyclerView again = open(activity);
        await(() -> "1".equals(order(again, "料理")));
        assertEquals("1", order(again, "料理"));
        assertEquals("2", order(again, "ビジネス"));
        // A category that was never chosen has its badge hidden, so it reads as "".
        assertEquals("", order(again, "ファッション"));
    }
}
