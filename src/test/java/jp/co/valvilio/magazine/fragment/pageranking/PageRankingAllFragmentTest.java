package jp.co.valvilio.magazine.fragment.pageranking;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralvavan.dp.kioskkit.KioskKitController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.realm.Realm;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.activity.PageRankingActivity;
import jp.co.valvilio.magazine.model.db.PageRanking;

/** The page ranking of all categories, as the home's ranking row opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so the list lays out every page
public class PageRankingAllFragmentTest extends OnServer {

    @After
    public void leave() {
        PassedStart.kioskLeft();
    }

    @Test
    public void listsTheServersPagesOfAllCategoriesMostViewedFirst() throws Exception {
        // a first start: no ranking cached yet
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(PageRanking.class));
        }
        KioskKitController kiosk = PassedStart.kioskStarted();
        PassedStart.storeIssue(kiosk, "2001", "200", "Business Weekly", "November");
        PassedStart.storeIssue(kiosk, "3002", "300", "Kitchen Monthly", "November");

        PageRankingActivity activity = Robolectric.buildActivity(PageRankingActivity.class).setup().get();

        View screen = activity.getWindow().getDecorView();
        await(() -> texts(screen).contains("Miso soup"));
        List<String> shown = texts(screen);
        // pages of two categories, by the server's views
        assertTrue(shown.toString(), shown.indexOf("Rates and markets") >= 0
                && shown.indexOf("Rates and markets") < shown.indexOf("Miso soup"));
    }
}
