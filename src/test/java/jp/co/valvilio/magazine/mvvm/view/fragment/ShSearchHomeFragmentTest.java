package jp.co.valvilio.magazine.mvvm.view.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.activity.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class ShSearchHomeFragmentTest extends OnServer {

    @Test
    public void searchHomeShowsTheServersTrendWords() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();

        await(() -> texts(screen).contains("miso"));
        assertTrue(texts(screen).toString(), texts(screen).containsAll(List.of("coats", "yen", "miso")));
    }
}
