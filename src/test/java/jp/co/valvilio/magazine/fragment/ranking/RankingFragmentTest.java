package jp.co.valvilio.magazine.fragment.ranking;

import static jp.co.valvilio.magazine.SignedInState.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralvavan.dp.kioskkit.KioskKitController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.SignedInState;
import jp.co.valvilio.magazine.activity.MainActivity;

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
        await(() -> tabs.getTabCount() > 1 && "総合".equals(String.valueOf(tabs.getTabAt(0).getText())));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals("[総合, ファッション, ビジネス, 料理]", names.toString());
    }

    @Test
    public void rankedRowsShowNoFavouriteToggleOnFirstShowOrAfterAScroll() throws Exception {
        SignedInState.begin(false);
        KioskKitController kiosk = PassedStart.kioskStarted();
        try {
            // the server's six ranked issues, as the kiosk's sync stores them
            PassedStart.storeIssue(kiosk, "2001", "200", "Business Weekly", "November 2");
            PassedStart.storeIssue(kiosk, "1002", "100", "Mode Hebdo", "November");
            PassedStart.storeIssue(kiosk, "2101", "210", "Market Review", "November");
            PassedStart.storeIssue(kiosk, "3002", "300", "Kitchen Monthly", "November");
            PassedStart.storeIssue(kiosk, "1001", "100", "Mode Hebdo", "October");
            PassedStart.storeIssue(kiosk, "3001", "300", "Kitchen Monthly", "September");
            MainActivity home = SignedInState.launch(MainActivity.class);
            settle();
            touch(home, home.findViewById(R.id.footer_ranking));
            View screen = home.findViewById(R.id.main_content);
            await(() -> texts(screen).toString().contains("1 November 2"));

            assertTrue(shownViews(screen, v -> v.getId() == R.id.favorite_icon).isEmpty());
            RecyclerView rows = (RecyclerView) firstShown(screen, v -> v.getId() == R.id.recycler_view && texts(v).toString().contains("1 November 2"));
            rows.scrollToPosition(5);
            settle();
            assertTrue(texts(screen).toString(), texts(screen).toString().contains("6 September"));
            assertTrue(shownViews(screen, v -> v.getId() == R.id.favorite_icon).isEmpty());
        } finally {
            PassedStart.kioskLeft();
        }
    }
}
