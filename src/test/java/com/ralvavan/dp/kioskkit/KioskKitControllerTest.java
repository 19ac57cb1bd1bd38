package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.valvilio.magazine.PassedStart;

/**
 * The kiosk's local search finds stored titles by any word of the query in their name or
 * description, whatever the case; a title's legacy issues are answered, an empty list for a title
 * with no products; each category keeps its own issue and title links.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskKitControllerTest {

    private static Title title(String id, String name, String description) {
        Title title = new Title();
        title.setId(id);
        title.setName(name);
        title.setDescription(description);
        return title;
    }

    @Test
    public void searchTitlesMatchesAnyWordInNameOrDescription() throws InterruptedException {
        KioskKitController kiosk = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        // a write from the main looper is queued on the DAO's executor: stored from a worker thread, it is done on return
        Thread store = new Thread(() -> kiosk.dbHelper.getTitleDao().createOrUpdateAll(Arrays.asList(
                title("t1", "Weekly Sport", "Matches and results"),
                title("t2", "Garden Life", "Plants for the SEASON"),
                title("t3", "City News", "Local politics"))));
        store.start();
        store.join();

        List<Title> bySport = kiosk.searchTitles("sport");
        List<Title> byTwoWords = kiosk.searchTitles("season results");

        assertEquals(1, bySport.size());
        assertEquals("t1", bySport.get(0).getId());
        assertEquals(2, byTwoWords.size());
    }

    @Test
    public void legacyIssuesOfATitleWithNoProductsAreAnEmptyList() throws InterruptedException {
        KioskKitController kiosk = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        List<List<Issue>> answers = new ArrayList<>();

        // what filterIssues runs once the kiosk is ready, for a title whose product list is empty
        new IssueFilterRunnable(kiosk, new ArrayList<>(), null, title("t4", "Monthly", "Not out yet"),
                (title, issues, error) -> answers.add(issues)).run();
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(Collections.singletonList(Collections.emptyList()), answers);
    }

    @Test
    public void twoCategoriesKeepTheirIssueAndTitleLinksWhenTheirIdsJoinAlike() throws InterruptedException {
        KioskKitController kiosk = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        // what the category loader saves: category ci-1 with issue 23, category ci-12 with issue 3
        PassedStart.stored(() -> kiosk.saveCategoryIssues(Arrays.asList(
                new CategoryIssue(issue("23"), category("ci-1"), 0), new CategoryIssue(issue("3"), category("ci-12"), 0))));
        PassedStart.stored(() -> kiosk.saveCategoryTitles(Arrays.asList(new CategoryTitle(title("23", "A", ""), category("ci-1"), 0),
                new CategoryTitle(title("3", "B", ""), category("ci-12"), 0))));

        assertEquals(1, kiosk.dbHelper.getCategoryIssueDao().queryEqual("categoryId", "ci-1").size());
        assertEquals(1, kiosk.dbHelper.getCategoryIssueDao().queryEqual("categoryId", "ci-12").size());
        assertEquals(1, kiosk.dbHelper.getCategoryTitleDao().queryEqual("categoryId", "ci-1").size());
    }

    private static Issue issue(String id) {
        Issue issue = new Issue();
        issue.setId(id);
        return issue;
    }

    private static Category category(String id) {
        Category category = new Category();
        category.setId(id);
        return category;
    }
}
