package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader's thumbnails bar lists the issue's articles and pages with their previews, and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ReaderThumbnailsTest {

    @Test
    public void listsEachArticlesPagePreviewsAndOpensTheOneTapped() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
        // what the launcher's thumbnails bar (CustomThumbnailsPelnoNix) browses: the browser view's implementation
        DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation thumbnails =
                ((CustomThumbnailsPelnoNix) reader.getGlasspane().findBar(2)).browserImplementation;

        assertEquals(3, thumbnails.getPageCount());
        assertEquals(2, thumbnails.getChapterPageCount(1));
        // the browser view decodes this file as the thumbnail of the second page of the second article
        assertTrue(thumbnails.getPageLabel(1, 1).endsWith("preview2.png"));

        // a tap on a single page's thumbnail opens that page
        thumbnails.openPage(1, 1);
        ReaderOnIssueFolder.settle(reader);
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(1, reader.getReaderView().getCurrentPageIndex());
        assertEquals(ReaderOnIssueFolder.COLORS[2], ReaderOnIssueFolder.shownPageColor(reader));
    }
}
