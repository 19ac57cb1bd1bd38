package jp.co.valvilio.magazine.mvvm.view.fragment;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.activity.HomeContentActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeContentFragmentTest extends OnServer {

    @Test
    public void homeShowsTheServersContentRows() throws Exception {
        HomeContentActivity activity = Robolectric.buildActivity(HomeContentActivity.class).setup().get();

        await(() -> texts(activity.getWindow().getDecorView()).contains("特集"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        // the server's rows by their titles, in its order
        assertTrue(shown.toString(), shown.indexOf("最新号") >= 0 && shown.indexOf("最新号") < shown.indexOf("特集"));
    }
}
