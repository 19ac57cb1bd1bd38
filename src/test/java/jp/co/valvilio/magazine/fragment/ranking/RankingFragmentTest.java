package jp.co.valvilio.magazine.fragment.ranking;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest extends OnServer {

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
}
