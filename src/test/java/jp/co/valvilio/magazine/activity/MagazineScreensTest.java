package jp.co.valvilio.magazine.activity;

import static jp.co.valvilio.magazine.SignedInState.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvavan.dp.kioskkit.KioskKitController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmList;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.SignedInState;
import jp.co.valvilio.magazine.fragment.b2bhome.B2BHomeFragment;
import jp.co.valvilio.magazine.fragment.b2bpageranking.B2BPageRankingFragment;
import jp.co.valvilio.magazine.model.CategoryInfo;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.provider.db.CategoriesDbProvider;
import jp.co.valvilio.magazine.model.db.Category;
import session.UserSessionHolder;

/** The magazine list and the B2B home and page ranking, on categories the app stored. */
@RunWith(RobolectricTestRunner.class)
public class MagazineScreensTest extends OnServer {

    @After
    public void signOut() throws Exception {
        SignedInState.end();
    }

    private static List<String> tabTitles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void magazineListShowsATabForEachStoredCategory() throws Exception {
        SignedInState.begin(true);
        SignedInState.storeCategories("-1", "All", "c1", "Fashion", "c2", "Cars");

        ListMagazineActivity activity = SignedInState.launch(ListMagazineActivity.class);
        settle();

        List<String> titles = tabTitles(activity.findViewById(R.id.tablayout));
        assertTrue(titles.toString(), titles.contains("Fashion") && titles.contains("Cars"));
    }

    /**
     * The magazine list's genre dots, after its view was rebuilt (the fragment taken off and put back, as MainActivity's
     * footer does) and the list shown again: the new view has its dots, and a touch on them opens that genre's page.
     */
    @Test
    public void magazineListDotsComeBackWithItsRebuiltViewAndTakeATouch() throws Exception {
        SignedInState.begin(true);
        // the categories as the server sends them, with their images (the carousel names its files after them)
        Categories categories = new Categories();
        categories.setCategories(new RealmList<>(new Category("-1", "All", "https://img.example/all.png", 0, 0),
                new Category("c1", "Fashion", "https://img.example/fashion.png", 1, 1),
                new Category("c2", "Cars", "https://img.example/cars.png", 2, 2)));
        categories.setUpdatedDate(System.currentTimeMillis());
        CategoriesDbProvider provider = new CategoriesDbProvider();
        provider.saveCategories(categories);
        provider.close();
        ListMagazineActivity activity = SignedInState.launch(ListMagazineActivity.class);
        settle();

        // no screen of the app hides the list; its carousel is set up when a host shows it again
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment list = manager.findFragmentByTag("ListMagazineActivity");
        manager.beginTransaction().hide(list).commitNow();
        manager.beginTransaction().show(list).commitNow();
        manager.beginTransaction().detach(list).commitNow();
        manager.beginTransaction().attach(list).commitNow();
        manager.beginTransaction().hide(list).commitNow();
        manager.beginTransaction().show(list).commitNow();
        settle();

        ViewGroup dots = activity.findViewById(R.id.carousel_swipe_layout);
        assertEquals(3, dots.getChildCount());
        touch(activity, dots.getChildAt(2));
        settle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals("Cars", String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
    }

    /** The issue names (with their rank, when ranked) of the magazine list's rows on the window. */
    private static List<String> rows(View list) {
        List<String> rows = new ArrayList<>();
        for (View row : shownViews(list, v -> v.getId() == R.id.issue_name_and_date)) {
            rows.add(((TextView) row).getText().toString().replaceAll(" \\(.*\\)$", ""));
        }
        return rows;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone
    public void magazineListSortButtonsTakeATouchOnAPhone() throws Exception {
        SignedInState.begin(true);
        SignedInState.storeCategories("-1", "All");
        KioskKitController kiosk = PassedStart.kioskStarted();
        try {
            PassedStart.storeIssue(kiosk, "2101", "210", "Market Review", "Market Review", true);
            PassedStart.storeIssue(kiosk, "2001", "200", "Business Weekly", "Business Weekly", true);
            ListMagazineActivity list = SignedInState.launch(ListMagazineActivity.class);
            settle();
            View ranking = list.findViewById(R.id.article_ranking);
            assertEquals(List.of("Newest", "Title", "Ranking"), wordsOnWindow((View) ranking.getParent()));
            // the list by date or title comes from the kiosk store, which stays not ready here: still empty, it keeps
            // the key for its next load
            touch(list, ranking);

            list = SignedInState.launch(ListMagazineActivity.class); // drawer > Magazines again
            settle();
            // the server's ranking of all categories (1002, rank 2, is not stored)
            assertEquals(List.of("1 Business Weekly", "3 Market Review"), rows(list.findViewById(R.id.pager)));
            // its rows show no favourite toggle, as MagazineItemHolder hides it
            assertTrue(shownViews(list.findViewById(R.id.pager), v -> v.getId() == R.id.favorite_icon).isEmpty());
            // Title and Newest reload from the kiosk store (no answer here, the rows stay); Ranking then reloads the
            // server's ranking, through the page's load-more bar
            for (int button : new int[] {R.id.button_title_name, R.id.button_publication_date, R.id.article_ranking}) {
                touch(list, list.findViewById(button));
                settle();
                assertTrue(((RadioButton) list.findViewById(button)).isChecked());
            }
            assertEquals(List.of("1 Business Weekly", "3 Market Review"), rows(list.findViewById(R.id.pager)));
        } finally {
            PassedStart.kioskLeft();
        }
    }

    @Test
    public void allMagazineOpensForAPlanMemberWithItsPlanHeader() throws Exception {
        SignedInState.beginAsMember();
        // a plan member: LoginManager.onLogin stores the user with the plan's flag
        User member = UserSessionHolder.getInstance().getUser();
        member.setMsLoggedIn(true);
        UserSessionHolder.getInstance().saveUser(member);
        server.memberPlan("Garden Lite");

        // as a home row's "show all" opens it
        Intent showAll = new Intent(RuntimeEnvironment.getApplication(), AllMagazineActivity.class)
                .putExtra("index", new CategoryInfo("10", "ファッション", 0));
        AllMagazineActivity activity = Robolectric.buildActivity(AllMagazineActivity.class, showAll).setup().get();
        settle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ms_header_section).getVisibility());
        // the server's plan info holds no ticket
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ms_off_ticket).getVisibility());
        assertEquals("Garden Lite plan", ((TextView) activity.findViewById(R.id.ms_company_name)).getText().toString());
    }

    @Test
    public void b2bHomeMarksItsTabAndOpensThePageRanking() throws Exception {
        SignedInState.begin(true);
        SignedInState.storeCategories("-1", "All", "c1", "Fashion", "c2", "Cars");
        // B2BHomeFragment and the page ranking it opens take turns in the screen's main content
        AppCompatActivity activity = SignedInState.launch(AppCompatActivity.class);
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.main_content);
        activity.setContentView(content);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new B2BHomeFragment()).commitNow();
        settle();

        ViewGroup tabs = activity.findViewById(R.id.b2b_root_linear_layout);
        ImageView homeIcon = (ImageView) ((FrameLayout) tabs.getChildAt(0)).getChildAt(0);
        assertEquals(2131231356, shadowOf(homeIcon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.b2b_list_magazine), ((TextView) ((FrameLayout) tabs.getChildAt(0)).getChildAt(1)).getText().toString());

        tabs.getChildAt(1).performClick();
        settle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof B2BPageRankingFragment);
        tabs = activity.findViewById(R.id.b2b_root_linear_layout);
        homeIcon = (ImageView) ((FrameLayout) tabs.getChildAt(0)).getChildAt(0);
        assertEquals(2131231355, shadowOf(homeIcon.getDrawable()).getCreatedFromResId());
        List<String> titles = tabTitles(activity.findViewById(R.id.tablayout));
        assertTrue(titles.toString(), titles.contains("Fashion"));
    }
}
