/*
 * Exercises the shared full-text index against the Robolectric application's files directory. Each
 * test gets the index for that path and opens it, adds pages with addPageWithText, then queries
 * with search and removes issues with removeIssue before closing it. The first test checks that a
 * hit carries its page's location and display label. The second checks that removing one issue
 * leaves alone an issue whose id contains the removed id.
 */
package app.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.model.AVEDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The full-text index that the reader's search and the kiosk search share: a page's text is found
 * by a word it holds, and a removed issue finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CentralizedIndexTest {

    @Test
    public void indexedPageIsFoundByItsTextUntilItsIssueIsRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getFilesDir();
        // The instance is looked up by context and path, and open comes before any add or search
        // on it.
        CentralizedIndex index = CentralizedIndex.getInstance(context, dir.getAbsolutePath());
        index.open();

        // The article index 3, spread index 2 and page number 5 asserted below match the first,
        // third and fourth parts of this location string.
        index.addPageWithText("issue-7", "3/L1/2/5", "pages.pdf", 4, "previews/5.jpg", "Page 5", "3/L1/2/5",
                "The lighthouse keeper walks along the harbour");
        AVEDocument document = new AVEDocument("/issues/issue-7");

        List<SearchResult> results = index.search("issue-7", "lighthouse", null, document);
        assertEquals(1, results.size());
        SearchResult result = results.get(0);
        assertEquals(3, result.getArticleIndex());
        assertEquals(2, result.getSpreadIndex());
        assertEquals(5, result.getPageNumber());
        assertEquals("Page 5", result.getDisplayPage());

        // A word that is not in the stored text gives an empty list, not null, since isEmpty is
        // called on it directly.
        assertTrue(index.search("issue-7", "submarine", null, document).isEmpty());

        // removeIssue reports true, and afterwards the word that matched before finds nothing.
        assertTrue(index.removeIssue("issue-7"));
        assertTrue(index.search("issue-7", "lighthouse", null, document).isEmpty());
        index.close();
    }

    @Test
    public void removingAnIssueKeepsTheIssueWhoseIdHoldsItsId() {
        Context context = RuntimeEnvironment.getApplication();
        CentralizedIndex index = CentralizedIndex.getInstance(context, context.getFilesDir().getAbsolutePath());
        index.open();
        index.addPageWithText("7", "0/L1/0/0", "pages.pdf", 0, "previews/0.jpg", "Page 1", "0/L1/0/0", "The lighthouse of issue seven");
        index.addPageWithText("17", "0/L1/0/0", "pages.pdf", 0, "previews/0.jpg", "Page 1", "0/L1/0/0", "The lighthouse of issue seventeen");

        // "7" is contained in "17", so this checks that removal does not match issue 17 by part of
        // its id; its page is still found exactly once.
        assertTrue(index.removeIssue("7"));
        assertEquals(1, index.search("17", "lighthouse", null, new AVEDocument("/issues/17")).size());
        // Removes issue 17 as well, so the index holds neither issue when the test closes it.
        index.removeIssue("17");
        index.close();
    }
}
