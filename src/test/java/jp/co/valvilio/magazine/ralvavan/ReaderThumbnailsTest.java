package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserBar;
import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserView;
import com.ralvavan.dp.reader.glasspane.Glasspane;

import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void aTapOnThePageShowsTheStripWithTheToolbarAndAThumbnailTapOpensItsPage() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
        ReaderOnIssueFolder.settle(reader);
        Glasspane pane = reader.getGlasspane();
        View decor = reader.getWindow().getDecorView();
        // the pane shows as the reader opens; a tap on the page hides it, the next shows it again
        tap(reader, decor.getWidth() / 2, decor.getHeight() / 3);
        assertFalse(pane.findBar(0).getView2().isShown());
        tap(reader, decor.getWidth() / 2, decor.getHeight() / 3);
        assertTrue(pane.findBar(0).getView2().isShown());
        assertTrue(pane.findBar(2).getView2().isShown());

        // the strip's thumbnails, one column an article: the second is the second article's first page
        List<View> thumbnails = new ArrayList<>();
        collectThumbnails(pane.findBar(2).getView2(), thumbnails);
        assertEquals(4, thumbnails.size());
        int[] at = new int[2];
        thumbnails.get(1).getLocationInWindow(at);
        tap(reader, at[0] + thumbnails.get(1).getWidth() / 2, at[1] + thumbnails.get(1).getHeight() / 2);
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(ReaderOnIssueFolder.COLORS[1], ReaderOnIssueFolder.shownPageColor(reader));
        // the thumbnail's tap hides the pane (the page-tap detector does not get it to show the pane again)
        assertFalse(pane.findBar(0).getView2().isShown());
    }

    private static void tap(CustomReaderActivity reader, int x, int y) {
        long now = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ReaderOnIssueFolder.settle(reader);
    }

    private static void collectThumbnails(View view, List<View> thumbnails) {
        if (view instanceof DocumentThumbnailsBrowserView.ThumbnailImageView && view.isShown()) {
            thumbnails.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectThumbnails(((ViewGroup) view).getChildAt(i), thumbnails);
        }
    }
}
