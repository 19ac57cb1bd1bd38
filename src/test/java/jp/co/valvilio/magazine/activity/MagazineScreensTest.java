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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.SignedInState;
import jp.co.valvilio.magazine.fragment.b2bhome.B2BHomeFragment;
import jp.co.valvilio.magazine.fragment.b2bpageranking.B2BPageRankingFragment;
import jp.co.valvilio.magazine.model.CategoryInfo;
import jp.co.valvilio.magazine.model.User;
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
