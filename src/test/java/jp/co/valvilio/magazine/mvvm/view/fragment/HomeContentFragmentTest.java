package jp.co.valvilio.magazine.mvvm.view.fragment;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.realm.Realm;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.activity.HomeContentActivity;
import jp.co.valvilio.magazine.mvvm.model.response.HomeContentResponse;

@RunWith(RobolectricTestRunner.class)
// a tall screen, so the list lays out every row of the server's answer
@Config(qualifiers = "h2000dp")
public class HomeContentFragmentTest extends OnServer {

    @Test
    public void homeShowsTheServersContentRows() throws Exception {
        // a first start: no home content cached yet (the database outlives a test, as on a device)
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(HomeContentResponse.class));
        }
        HomeContentActivity activity = Robolectric.buildActivity(HomeContentActivity.class).setup().get();

        await(() -> texts(activity.getWindow().getDecorView()).contains("特集"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        // the server's rows by their titles, in its order
        assertTrue(shown.toString(), shown.indexOf("最新号") >= 0 && shown.indexOf("最新号") < shown.indexOf("特集"));
    }
}
