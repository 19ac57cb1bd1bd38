/*
 * Tests RankingFragment on the OnServer base. One test adds the fragment to a bare activity, waits
 * until its TabLayout holds the server's categories, and checks their names and order. The other
 * test signs in, stores ranked issues in the kiosk and opens MainActivity's ranking footer in a
 * short window. It scrolls the list both ways in 40-pixel steps, checking after each step that no
 * favourite icon shows and that each row shows only its own cover. It ends by tapping a cover and
 * checking that IssueDetailActivity opens for issue 2001. After every test, SignedInState.end
 * runs.
 */
package jp.co.valvilio.magazine.fragment.ranking;

import static android.os.Looper.getMainLooper;
import static jp.co.valvilio.magazine.SignedInState.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralvavan.dp.kioskkit.KioskKitController;

import app.account.ProductConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.SignedInState;
import jp.co.valvilio.magazine.activity.IssueDetailActivity;
import jp.co.valvilio.magazine.activity.MainActivity;
import jp.co.valvilio.magazine.model.Issue;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest extends OnServer {

    @After
    public void signOut() throws Exception {
        SignedInState.end();
    }

    @Test
    public void tabsAreTheServersCategoriesInMagazineListOrder() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RankingFragment fragment = new RankingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TabLayout tabs = fragment.getView().findViewById(R.id.tablayout);
        // The wait requires more than one tab and a first tab reading 総合, so the names are not
        // read from a list that is only partly filled.
        await(() -> tabs.getTabCount() > 1 && "総合".equals(String.valueOf(tabs.getTabAt(0).getText())));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // The whole ordered list of tab names is compared through its toString.
        assertEquals("[総合, ファッション, ビジネス, 料理]", names.toString());
    }

    /** The colours of the server's covers (its PNGs) of the stored ranked issues, by rank; the sixth's is not stored. */
    private static final List<Integer> COVERS = List.of(0xFF2E7D32, 0xFFEF6C00, 0xFF00838F, 0xFF5D4037, 0xFFC62828);

    @Test
    @Config(qualifiers = "h270dp") // a window whose list, above the footer, shows two rows: it reuses them as it scrolls
    public void rankedRowsShowNoFavouriteToggleAndOnlyTheirOwnCoverOnFirstShowOrAfterAScroll() throws Exception {
        SignedInState.beginAsMember();
        KioskKitController kiosk = PassedStart.kioskStarted();
        try {
            // the server's first five ranked issues, as the kiosk's sync stores them; the sixth (3001) is off sale, so
            // the sync takes it out of the store (where earlier tests may have left it)
            com.ralvavan.dp.kioskkit.model.Issue offSale = new com.ralvavan.dp.kioskkit.model.Issue();
            offSale.setId("3001");
            offSale.setAvailability(ProductConstants.IssueAvailability.RemoveFromSale);
            PassedStart.stored(() -> kiosk.saveIssue(offSale, false));
            PassedStart.storeIssue(kiosk, "2001", "200", "Business Weekly", "November 2");
            PassedStart.storeIssue(kiosk, "1002", "100", "Mode Hebdo", "November");
            PassedStart.storeIssue(kiosk, "2101", "210", "Market Review", "November");
            PassedStart.storeIssue(kiosk, "3002", "300", "Kitchen Monthly", "November");
            PassedStart.storeIssue(kiosk, "1001", "100", "Mode Hebdo", "October");
            // SignedInState.launch opens the home screen, and settle lets its start-up work run
            // before the footer is touched.
            MainActivity home = SignedInState.launch(MainActivity.class);
            settle();
            touch(home, home.findViewById(R.id.footer_ranking));
            View screen = home.findViewById(R.id.main_content);
            // Waits until the first-ranked row shows its rank with its issue name, as "1 November
            // 2".
            await(() -> texts(screen).toString().contains("1 November 2"));

            assertTrue(shownViews(screen, v -> v.getId() == R.id.favorite_icon).isEmpty());
            // Picks the RecyclerView that holds the ranked rows, not just any recycler view on the
            // screen.
            RecyclerView rows = (RecyclerView) firstShown(screen, v -> v.getId() == R.id.recycler_view && texts(v).toString().contains("1 November 2"));
            assertRowsShowTheirOwnCovers(rows);
            // through the list and back, a little at a time
            for (int step : new int[] {40, -40}) {
                // With a step of 40, the loop runs until the bottom is reached; with -40, until
                // the top. Every step is settled and checked, so rows that are reused for other
                // issues are checked after they are bound again.
                while (rows.canScrollVertically(step)) {
                    rows.scrollBy(0, step);
                    settle();
                    assertRowsShowTheirOwnCovers(rows);
                }
                // After each direction, the favourite icon is checked again across the whole
                // screen.
                assertTrue(shownViews(screen, v -> v.getId() == R.id.favorite_icon).isEmpty());
            }
            // Touches the first cover that lies wholly on the window; after scrolling back to the
            // top, that is the first-ranked issue, 2001.
            touch(home, firstShown(rows, v -> v.getId() == R.id.cover_image && wholeOnWindow(v)));
            Intent opened = shadowOf(home).getNextStartedActivity();
            // The class name and the issue id are joined into one string, so a failure shows both.
            assertEquals(IssueDetailActivity.class.getName() + " 2001",
                    opened.getComponent().getClassName() + " " + ((Issue) opened.getSerializableExtra("issue")).getId());
        } finally {
            PassedStart.kioskLeft();
        }
    }

    /** Each shown row shows its own issue's cover once loaded, and a row without words (its issue not stored) none. */
    private static void assertRowsShowTheirOwnCovers(RecyclerView rows) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        List<String> own = new ArrayList<>();
        // Loops at most 250 times, each a 20 ms real sleep and 50 ms of the looper's clock. It
        // stops once some row was read and every shown row matches its expected cover. The
        // assertion after the loop reports the last mismatch if it never matched.
        for (int i = 0; i < 250 && (shown.isEmpty() || !shown.equals(own)); i++) {
            // Picasso batches its results on a delay of the (Robolectric) clock
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            shown.clear();
            own.clear();
            for (View row : shownViews(rows, v -> v.getParent() == rows)) {
                List<String> words = texts(row);
                // Each entry is the row's words followed by the set of image colours found in it.
                shown.add(words + " " + shownImageColours(row, new HashSet<>()));
                // The first word of the row's first text is its rank, and rank minus one indexes
                // COVERS. For example, "1 November 2" gives 1, so index 0, so 0xFF2E7D32. A row
                // with no words expects no colour.
                own.add(words + " " + (words.isEmpty() ? Set.of() : Set.of(COVERS.get(Integer.parseInt(words.get(0).split(" ")[0]) - 1))));
            }
        }
        assertEquals(own, shown);
    }
}
