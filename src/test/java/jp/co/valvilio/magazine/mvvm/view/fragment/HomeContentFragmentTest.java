package jp.co.valvilio.magazine.mvvm.view.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ralvavan.dp.kioskkit.KioskKitController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.HomeContentActivity;
import jp.co.valvilio.magazine.activity.PageRankingActivity;
import jp.co.valvilio.magazine.mvvm.model.SliderResponse;
import jp.co.valvilio.magazine.mvvm.model.response.HomeContentResponse;

@RunWith(RobolectricTestRunner.class)
// a tall screen, so the list lays out every row of the server's answer
@Config(qualifiers = "h2000dp")
public class HomeContentFragmentTest extends OnServer {

    @After
    public void leave() {
        PassedStart.kioskLeft();
    }

    /** A first start: no home content or slider cached yet (the database outlives a test, as on a device). */
    private static HomeContentActivity openFirstHome() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.delete(HomeContentResponse.class);
                r.delete(SliderResponse.class);
            });
        }
        return Robolectric.buildActivity(HomeContentActivity.class).setup().get();
    }

    @Test
    public void homeShowsTheServersContentRows() throws Exception {
        HomeContentActivity activity = openFirstHome();

        await(() -> texts(activity.getWindow().getDecorView()).containsAll(List.of("特集", "注目記事")));
        List<String> shown = texts(activity.getWindow().getDecorView());
        // the server's rows by their titles, in its order
        assertTrue(shown.toString(), shown.indexOf("最新号") >= 0 && shown.indexOf("最新号") < shown.indexOf("特集"));
        // no empty image over them; the trending row's "see all" shows its word and opens the page ranking
        assertFalse(activity.findViewById(R.id.empty_image).isShown());
        ArrayList<View> trending = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(trending, "注目記事", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(shown.toString(), 1, trending.size());
        View seeAll = ((View) trending.get(0).getParent()).findViewById(R.id.new_home_show_all_text);
        assertEquals(List.of(activity.getString(R.string.new_home_show_all)), wordsOnWindow(seeAll));
        touch(activity, seeAll);
        assertEquals(PageRankingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeRowsShowTheirTitlesWithSeeAllBeside() throws Exception {
        HomeContentActivity activity = openFirstHome();
        View home = activity.getWindow().getDecorView();

        await(() -> texts(home).contains("特集"));
        assertTrue(homeRowsWithSeeAllBeside(home) > 0);
    }

    @Test
    public void myPageButtonShowsMyPagesTabs() throws Exception {
        HomeContentActivity activity = openFirstHome();

        touch(activity, activity.findViewById(R.id.footer_my_page));
        assertEquals(List.of(activity.getString(R.string.favorite_page), activity.getString(R.string.downloaded_zave),
                activity.getString(R.string.reading_history), activity.getString(R.string.favorite_title),
                activity.getString(R.string.my_search)), wordsOnWindow(activity.findViewById(R.id.tablayout)));
    }

    @Test
    public void coversAndTheSliderLoadFromTheServer() throws Exception {
        KioskKitController kiosk = PassedStart.kioskStarted();
        PassedStart.storeIssue(kiosk, "2001", "200", "Business Weekly", "November");
        HomeContentActivity activity = openFirstHome();

        // the colours of the server's PNGs: the slide's and the covers' (the kiosk store outlives a test, as
        // a device's does, so the latest issues may be others that it holds)
        int slide = 0xFF1565C0;
        Set<Integer> covers = Set.of(0xFFC62828, 0xFFEF6C00, 0xFF2E7D32, 0xFF00838F, 0xFF6A1B9A, 0xFF5D4037);
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < 250 && !loaded(shownImageColours(activity.getWindow().getDecorView(), shown), slide, covers); i++) {
            // Picasso batches its results on a delay of the (Robolectric) clock
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(shown.toString(), loaded(shown, slide, covers));
    }

    private static boolean loaded(Set<Integer> shown, int slide, Set<Integer> covers) {
        return shown.contains(slide) && !Collections.disjoint(shown, covers);
    }
}
