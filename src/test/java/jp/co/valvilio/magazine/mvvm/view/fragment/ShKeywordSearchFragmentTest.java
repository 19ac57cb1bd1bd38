/*
 * Tests the search screen's keyword flow on the OnServer base. The search helper types a word into
 * the box and fires the keyboard's search action. pageTabFor opens a SearchActivity, searches,
 * checks both tab labels, touches the page tab, and waits for an expected text before returning
 * all the tab's texts. The tests cover the order of pages and issues for a word that is found, the
 * empty state and save button for a word that is absent, a blank search that leaves no progress
 * dialog showing, and, with ten saved keywords, how the dialog that saving brings up leads to My
 * Page's My search tab.
 */
package jp.co.valvilio.magazine.mvvm.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ralvavan.dp.kioskkit.KioskKitController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.search3.SearchHistoryRepository;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.HomeContentActivity;
import jp.co.valvilio.magazine.activity.SearchActivity;
import jp.co.valvilio.magazine.provider.SearchKeywordType;
import login.SignedInMember;

/**
 * The search screen's page results: a member searches a word from the search box and opens the page
 * tab, which lists the pages that the server finds (with their issues as the kiosk stores them), or
 * says that none holds the word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a screen tall enough to show both results
public class ShKeywordSearchFragmentTest extends OnServer {

    @After
    public void leave() {
        // Runs after each test, whether or not that test started the kiosk.
        PassedStart.kioskLeft();
    }

    /** Types the word in the search box and searches, as the keyboard's search key does. */
    private static void search(Activity activity, String word) {
        EditText box = activity.findViewById(R.id.sh_suggestion_edittext);
        box.setText(word);
        // The search is fired through onEditorAction with IME_ACTION_SEARCH, and the looper is
        // then idled so the work it posts runs before the helper returns.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The shown parameter is a text that must appear before the tab's texts are read, so the
     * result is not taken while the results are still loading.
     */
    private static List<String> pageTabFor(String word, String shown) throws InterruptedException {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, word);
        // the tabs show their words; a finger opens the page tab
        assertEquals(List.of(activity.getString(R.string.search_by_issue)), wordsOnWindow(activity.findViewById(R.id.search_by_issue)));
        View tab = activity.findViewById(R.id.search_by_article);
        assertEquals(List.of(activity.getString(R.string.ms_search_article)), wordsOnWindow(tab));
        // Touches the page tab, whose results area is then read.
        touch(activity, tab);
        View pageTab = activity.findViewById(R.id.article_tab_main_area);
        await(() -> texts(pageTab).contains(shown));
        return texts(pageTab);
    }

    @Test
    public void pagesHoldingTheWordAreListedAndAnAbsentWordShowsTheEmptyState() throws Exception {
        KioskKitController kiosk = PassedStart.kioskStarted();
        PassedStart.storeIssue(kiosk, "1002", "100", "Mode Hebdo", "November");
        // Both issues are stored, so the results can show each page's issue title next to it.
        PassedStart.storeIssue(kiosk, "3001", "300", "Kitchen Monthly", "September");
        SignedInMember.signIn("easy-4", "device-4");

        // Each page title comes before its issue's title: "Winter coats" then "Mode Hebdo", then
        // "Autumn baking" then "Kitchen Monthly".
        List<String> found = pageTabFor("Wool", "Autumn baking");
        assertTrue(found.toString(), found.indexOf("Winter coats") >= 0
                && found.indexOf("Mode Hebdo") > found.indexOf("Winter coats")
                && found.indexOf("Autumn baking") > found.indexOf("Mode Hebdo")
                && found.indexOf("Kitchen Monthly") > found.indexOf("Autumn baking"));

        String nothing = RuntimeEnvironment.getApplication().getString(R.string.ms_searched_item_not_found);
        // the keyword can be saved with or without results
        String save = RuntimeEnvironment.getApplication().getString(R.string.ms_save_keyword);
        // For an absent word, the tab shows exactly the save button's word and then the not-found
        // text, and nothing else.
        assertEquals(List.of(save, nothing), pageTabFor("umbrella", nothing));
    }

    @Test
    public void aBlankSearchLeavesNoProgressDialogOverTheScreen() throws Exception {
        PassedStart.kioskStarted();
        SignedInMember.signIn("easy-4", "device-4");
        // A single space is searched as the blank word.
        search(Robolectric.buildActivity(SearchActivity.class).setup().get(), " ");
        // Passes when no dialog was ever shown, or when the latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void atTheKeywordLimitSaveKeywordsSavedOpensMyPageOnMySearch() throws Exception {
        SignedInMember.signIn("easy-4", "device-4");
        // Ten REGISTERED keywords are saved before the screen opens.
        for (int i = 0; i < 10; i++) {
            SearchHistoryRepository.INSTANCE.saveKeyword("saved" + i, SearchKeywordType.REGISTERED);
        }
        try {
            HomeContentActivity activity = Robolectric.buildActivity(HomeContentActivity.class).setup().get();
            touch(activity, activity.findViewById(R.id.footer_search));
            search(activity, "umbrella");
            touch(activity, activity.findViewById(R.id.search_by_article));
            View save = activity.findViewById(R.id.ms_save_keyword);
            // Waits until the save view is enabled before touching it.
            await(save::isEnabled);
            touch(activity, save);
            // the limit's dialog: its "Saved" opens My Page on My search
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            String savedWord = activity.getString(R.string.ms_switch_saved_home);
            // Finds the dialog's text view whose text equals the "saved" word.
            View saved = firstShown(dialog, v -> v instanceof TextView && savedWord.equals(((TextView) v).getText().toString()));
            assertEquals(List.of(savedWord), wordsOnWindow(saved));
            // The touch goes through the dialog window's callback, because the view belongs to the
            // dialog's window and not to the activity's.
            touch(ShadowDialog.getLatestDialog().getWindow().getCallback(), saved);
            TabLayout tabs = activity.findViewById(R.id.tablayout);
            // The selected tab's text must equal the My search string.
            assertEquals(activity.getString(R.string.my_search), String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        } finally {
            // Removes the same ten keywords whether or not the assertions passed.
            for (int i = 0; i < 10; i++) {
                SearchHistoryRepository.INSTANCE.removeKeyword("saved" + i, SearchKeywordType.REGISTERED);
            }
        }
    }
}
