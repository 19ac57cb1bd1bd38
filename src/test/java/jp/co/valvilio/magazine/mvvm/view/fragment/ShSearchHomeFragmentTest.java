package jp.co.valvilio.magazine.mvvm.view.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.realm.Realm;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.SearchActivity;
import jp.co.valvilio.magazine.mvvm.model.response.SearchLatestTitles;
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel;

@RunWith(RobolectricTestRunner.class)
public class ShSearchHomeFragmentTest extends OnServer {

    @Test
    public void searchHomeShowsTheServersTrendWords() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();

        await(() -> texts(screen).contains("miso"));
        assertTrue(texts(screen).toString(), texts(screen).containsAll(List.of("coats", "yen", "miso")));
    }

    @Test
    public void typingSuggestsTheServersLatestTitles() throws Exception {
        // a first start: no latest titles cached yet (the database outlives a test, as on a device)
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(SearchLatestTitles.class));
        }
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // the search screen loads the latest titles as it opens; the user types once it has
        LiveData<SearchLatestTitles> latest = new ViewModelProvider(activity).get(ShSuggestionViewModel.class)
                .getLiveDataSearchLatestTitles();
        await(() -> latest.getValue() != null);

        ((EditText) activity.findViewById(R.id.sh_suggestion_edittext)).setText("kitchen");
        await(() -> texts(screen).contains("Kitchen Monthly"));
        assertTrue(texts(screen).toString(), texts(screen).contains("Kitchen Monthly"));
    }
}
