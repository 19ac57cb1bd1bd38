package jp.co.valvilio.magazine.mvvm.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import io.realm.Realm;

import app.search3.SearchHistoryRepository;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.SignedInState;
import jp.co.valvilio.magazine.activity.AllMagazineActivity;
import jp.co.valvilio.magazine.activity.HomeContentActivity;
import jp.co.valvilio.magazine.activity.SearchActivity;
import jp.co.valvilio.magazine.mvvm.model.response.SearchLatestTitles;
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel;
import jp.co.valvilio.magazine.provider.SearchKeywordType;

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

    @Test
    @Config(qualifiers = "h2000dp") // a tall screen, so the list lays out every section
    public void searchHomeShowsViewMoreAndCategoryRowsWhichOpenTheirMagazines() throws Exception {
        SearchHistoryRepository.INSTANCE.saveKeyword("cats", SearchKeywordType.REGISTERED);
        SignedInState.storeCategories("30", "料理"); // as the home, opened before, loads them
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        await(() -> texts(screen).containsAll(List.of("miso", "cats", "料理")));

        // "view more" under My search only; a category row shows its name and opens its magazines
        assertEquals(1, Collections.frequency(texts(screen), activity.getString(R.string.sh_view_more)));
        assertEquals(List.of(activity.getString(R.string.sh_view_more)), wordsOnWindow(activity.findViewById(R.id.sh_view_more_section)));
        View category = activity.findViewById(R.id.sh_category_item_layout_ll);
        assertEquals(List.of("料理"), wordsOnWindow(category));
        touch(activity, category);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllMagazineActivity.class.getName(), opened.getComponent().getClassName());
        SearchHistoryRepository.INSTANCE.removeKeyword("cats", SearchKeywordType.REGISTERED);
    }

    @Test
    public void viewMoreUnderMySearchOpensMyPageOnMySearch() throws Exception {
        SearchHistoryRepository.INSTANCE.saveKeyword("cats", SearchKeywordType.REGISTERED);
        HomeContentActivity activity = Robolectric.buildActivity(HomeContentActivity.class).setup().get();
        touch(activity, activity.findViewById(R.id.footer_search));
        await(() -> texts(activity.getWindow().getDecorView()).contains("cats"));
        View more = activity.findViewById(R.id.sh_view_more_section);
        assertEquals(List.of(activity.getString(R.string.sh_view_more)), wordsOnWindow(more));
        touch(activity, more);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(activity.getString(R.string.my_search), String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        SearchHistoryRepository.INSTANCE.removeKeyword("cats", SearchKeywordType.REGISTERED);
    }
}
