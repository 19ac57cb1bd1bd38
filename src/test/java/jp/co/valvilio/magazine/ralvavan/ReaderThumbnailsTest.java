package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserBar;
import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserView;
import com.ralvavan.dp.reader.glasspane.Glasspane;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.util.SettingManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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

    @Test
    public void theStripsJumpToEndButtonShowsBesideTheTitleAndOpensTheIssuesLastPage() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
        ReaderOnIssueFolder.settle(reader);
        // the strip shows as the reader opens; its right button (after the issue's title) lies whole in the window
        View toEnd = reader.getGlasspane().findBar(2).getView2().findViewById(R.id.browse_bar_right);
        int[] at = new int[2];
        toEnd.getLocationInWindow(at);
        assertTrue(toEnd.isShown() && toEnd.getWidth() > 0);
        assertTrue(at[0] + toEnd.getWidth() <= reader.getWindow().getDecorView().getWidth());
        ReaderOnIssueFolder.press(reader, toEnd);
        assertEquals(2, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(ReaderOnIssueFolder.COLORS[3], ReaderOnIssueFolder.shownPageColor(reader));
    }

    @Test
    public void theStripMarksTheThumbnailOfThePageShownAfterAResumeATapAndASwipe() throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        // reopened at the second article's second page, the strip shown (it shows as the reader opens)
        CustomReaderActivity reader = ReaderResumeTest.reopened(issue, ReaderResumeTest.closedAt(issue, 2)).get();
        assertEquals(2, markedThumbnail(reader));
        // a thumbnail's tap hides the strip: shown again, it marks the tapped page
        ReaderOnIssueFolder.tap(reader, shownThumbnails(reader).get(1));
        View decor = reader.getWindow().getDecorView();
        tap(reader, decor.getWidth() / 2, decor.getHeight() / 3);
        assertEquals(1, markedThumbnail(reader));
        // a swipe back to the first page
        ReaderPagingTest.swipe(reader, decor.getWidth() * 0.2f, decor.getWidth() * 0.8f, decor.getHeight() / 3f);
        assertEquals(0, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(0, markedThumbnail(reader));
    }

    @Test
    public void aThumbnailTapFromTheSecondPageOfAnArticleWithAWebViewOnItsFirstOpensTheTappedPage() throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        issue.content("<article id=\"a0\" title=\"Article 1\"><layouts><layout id=\"landscape\">"
                + "<page index=\"0\" id=\"p0\" width=\"1024\" height=\"768\" preview=\"preview0.png\"><webView id=\"web\" x=\"0\" y=\"150\""
                + " width=\"64\" height=\"64\" online=\"1\"><url>http://localhost/page.html</url></webView></page>"
                + "<page index=\"1\" id=\"p1\" width=\"1024\" height=\"768\" preview=\"preview1.png\"/></layout></layouts></article>"
                + "<article id=\"a1\" title=\"Article 2\"><layouts><layout id=\"landscape\"><page index=\"0\" id=\"p2\" width=\"1024\""
                + " height=\"768\" preview=\"preview2.png\"><image id=\"i2\" x=\"0\" y=\"0\" width=\"1024\" height=\"768\" fileName=\"page2.png\"/>"
                + "</page></layout></layouts></article>");
        CustomReaderActivity reader = ReaderOnIssueFolder.open(issue.launch(null)).get();
        SettingManager.setChangePageByVolume(true);
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        ReaderOnIssueFolder.settle(reader);
        assertEquals(1, reader.getReaderView().getCurrentPageIndex());
        // the strip's thumbnails: the first article's two pages, then the second article's page
        ReaderOnIssueFolder.tap(reader, shownThumbnails(reader).get(2));
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(ReaderOnIssueFolder.COLORS[2], ReaderOnIssueFolder.shownPageColor(reader));
    }

    @Test
    public void pastTheEighthArticleTheStripShowsThatArticlesThumbnailsAndFramesThePageShown() throws Exception {
        // twelve articles of two pages each
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        StringBuilder articles = new StringBuilder();
        String[] previews = new String[24];
        for (int page = 0; page < 24; page++) {
            previews[page] = "preview" + page + ".png";
            articles.append(page % 2 == 0 ? "<article id=\"a" + page + "\" title=\"Article " + page + "\"><layouts><layout id=\"landscape\">" : "")
                    .append("<page index=\"" + page % 2 + "\" id=\"p" + page + "\" width=\"1024\" height=\"768\" preview=\"" + previews[page] + "\"/>")
                    .append(page % 2 == 1 ? "</layout></layouts></article>" : "");
        }
        issue.content(articles.toString(), previews);
        CustomReaderActivity reader = ReaderOnIssueFolder.open(issue.launch(null)).get();
        SettingManager.setChangePageByVolume(true);
        for (int i = 0; i < 19; i++) {
            reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            ReaderOnIssueFolder.settle(reader);
        }
        assertEquals(9, reader.getReaderView().getCurrentArticleIndex());
        // the strip (under the issue's title) scrolled to the tenth article: its column holds its pages 19 and 20, scrolled
        // to page 20, the one shown, which it frames; the next two columns hold the last two articles' pages
        assertEquals(Arrays.asList("A magazine Spring issue", "19", "20", "21", "22", "23", "24"),
                OnServer.texts(reader.getGlasspane().findBar(2).getView2()));
        assertEquals(1, markedThumbnail(reader));
        // a finger's tap on the next column's thumbnail (page 21) opens the eleventh article
        ReaderOnIssueFolder.press(reader, shownThumbnails(reader).get(2));
        assertEquals(10, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(0, reader.getReaderView().getCurrentPageIndex());
    }

    @Test
    public void theThumbnailsOfTheArticleReadOpenTheirPagesBesideAWebViewAndADrawing() throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        issue.content("<article id=\"a0\" title=\"Article 1\"><layouts><layout id=\"landscape\">"
                + "<page index=\"0\" id=\"p0\" width=\"1024\" height=\"768\" preview=\"preview0.png\"><image id=\"i0\" x=\"0\" y=\"0\""
                + " width=\"1024\" height=\"768\" fileName=\"page0.png\"/><webView id=\"web\" x=\"0\" y=\"150\" width=\"64\" height=\"64\""
                + " online=\"1\"><url>http://localhost/page.html</url></webView><draw id=\"draw\" x=\"64\" y=\"150\" width=\"64\" height=\"64\">"
                + "<brush/><overlay id=\"page\"><defaultImage><fileSource path=\"page1.png\"/></defaultImage></overlay></draw></page>"
                + "<page index=\"1\" id=\"p1\" width=\"1024\" height=\"768\" preview=\"preview1.png\"><image id=\"i1\" x=\"0\" y=\"0\""
                + " width=\"1024\" height=\"768\" fileName=\"page1.png\"/></page></layout></layouts></article>"
                + "<article id=\"a1\" title=\"Article 2\"><layouts><layout id=\"landscape\"><page index=\"0\" id=\"p2\" width=\"1024\""
                + " height=\"768\" preview=\"preview2.png\"/></layout></layouts></article>");
        CustomReaderActivity reader = ReaderOnIssueFolder.open(issue.launch(null)).get();
        // the thumbnail of the page shown, as the reader opens (not the issue's last page, whose handler hides the strip)
        ReaderOnIssueFolder.press(reader, shownThumbnails(reader).get(0));
        assertEquals(ReaderOnIssueFolder.COLORS[0], ReaderOnIssueFolder.shownPageColor(reader));
        // from the second page (reached by the volume key: a side swipe on an article's first page turns to the next
        // article), the strip shown again by a tap on the page, the first page's thumbnail
        SettingManager.setChangePageByVolume(true);
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        ReaderOnIssueFolder.settle(reader);
        assertEquals(1, reader.getReaderView().getCurrentPageIndex());
        ReaderOnIssueFolder.press(reader, reader.getReaderView());
        ReaderOnIssueFolder.press(reader, shownThumbnails(reader).get(0));
        assertEquals(0, reader.getReaderView().getCurrentPageIndex());
        assertEquals(ReaderOnIssueFolder.COLORS[0], ReaderOnIssueFolder.shownPageColor(reader));
    }

    private static void tap(CustomReaderActivity reader, int x, int y) {
        long now = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ReaderOnIssueFolder.settle(reader);
    }

    private static List<View> shownThumbnails(CustomReaderActivity reader) {
        List<View> thumbnails = new ArrayList<>();
        collectThumbnails(reader.getGlasspane().findBar(2).getView2(), thumbnails);
        return thumbnails;
    }

    /** The place in shownThumbnails of the one that the strip frames (the frame of CustomThumbnailsPelnoNix's item view), or -1. */
    private static int markedThumbnail(CustomReaderActivity reader) {
        List<View> thumbnails = shownThumbnails(reader);
        for (int i = 0; i < thumbnails.size(); i++) {
            View item = thumbnails.get(i);
            while (!(item instanceof CustomThumbnailsPelnoNix.ThumbnailItemView)) {
                item = (View) item.getParent();
            }
            if (((CustomThumbnailsPelnoNix.ThumbnailItemView) item).selectedPage != -1) {
                return i;
            }
        }
        return -1;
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
