package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.events.DispatchListenersManager;
import app.reading.ReadProgress;
import reader.ReaderClosedListener;

/** Reopening an issue in the reader, or turning the device, keeps the last page read. */
@RunWith(RobolectricTestRunner.class)
public class ReaderResumeTest {

    /** Opens the reader, goes to that page of the whole issue (as the page bars do) and closes it: the history kept. */
    static ReadProgress closedAt(ReaderOnIssueFolder issue, int page) throws Exception {
        ActivityController<CustomReaderActivity> first = ReaderOnIssueFolder.open(issue.launch(null));
        first.get().onPageSelected(page);
        ReaderOnIssueFolder.settle(first.get());
        // the issue screen keeps what the closed reader's intent carries (IssuePresenter saves it)
        AtomicReference<Intent> closed = new AtomicReference<>();
        DispatchListenersManager.getInstance().register(ReaderClosedListener.class, closed::set);
        first.get().finish();
        first.pause().stop().destroy();
        return (ReadProgress) closed.get().getSerializableExtra("ExtraOptionReadingHistoryData");
    }

    static ActivityController<CustomReaderActivity> reopened(ReaderOnIssueFolder issue, ReadProgress history) throws Exception {
        ActivityController<CustomReaderActivity> reader = ReaderOnIssueFolder.open(
                issue.launch(Collections.singletonMap("ExtraOptionReadingHistoryData", history)));
        ReaderOnIssueFolder.settle(reader.get());
        return reader;
    }

    @Test
    public void reopeningResumesAtTheLastPageRead() throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        ReadProgress history = closedAt(issue, 2);
        assertEquals("1/1/0", history.getLocation()._location);

        CustomReaderActivity second = reopened(issue, history).get();

        assertEquals(1, second.getReaderView().getCurrentArticleIndex());
        assertEquals(1, second.getReaderView().getCurrentPageIndex());
        assertEquals(ReaderOnIssueFolder.COLORS[2], ReaderOnIssueFolder.shownPageColor(second));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reopeningOnTheFirstOrAnotherArticlesLaterPageOrInTheThirdOrFourthArticleDrawsThatPageFitted() throws Exception {
        // four articles of 2, 3, 2 and 1 pages: 0/1 red, 1/2 green, 2/1 blue, 3/0 yellow, the others magenta
        String[][] images = {{"m", "page0"}, {"m", "m", "page1"}, {"m", "page2"}, {"page3"}};
        StringBuilder articles = new StringBuilder();
        for (int a = 0; a < images.length; a++) {
            articles.append("<article id=\"a").append(a).append("\" title=\"Article ").append(a + 1).append("\"><layouts><layout id=\"landscape\">");
            for (int p = 0; p < images[a].length; p++) {
                articles.append("<page index=\"").append(p).append("\" id=\"p").append(a).append(p).append("\" width=\"1024\" height=\"768\">")
                        .append("<image id=\"i").append(a).append(p).append("\" x=\"0\" y=\"0\" width=\"1024\" height=\"768\" fileName=\"")
                        .append(images[a][p]).append(".png\"/></page>");
            }
            articles.append("</layout></layouts></article>");
        }
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        issue.content(articles.toString(), "m.png");

        for (int[] at : new int[][] {{1, 0, 1, Color.RED}, {4, 1, 2, Color.GREEN}, {6, 2, 1, Color.BLUE}, {7, 3, 0, Color.YELLOW}}) {
            ReadProgress history = closedAt(issue, at[0]);
            assertEquals(at[1] + "/" + at[2] + "/0", history.getLocation()._location);
            ActivityController<CustomReaderActivity> reader = reopened(issue, history);
            assertEquals(at[1], reader.get().getReaderView().getCurrentArticleIndex());
            assertEquals(at[2], reader.get().getReaderView().getCurrentPageIndex());
            // the window drawn: the page's image at its centre, fitted to the 320 x 470 window (320 x 240 from y 115)
            Bitmap drawn = ReaderOnIssueFolder.drawn(reader.get());
            assertEquals(at[3], drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
            assertEquals(Color.WHITE, drawn.getPixel(drawn.getWidth() / 2, 110));
            reader.pause().stop().destroy();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turningTheDeviceKeepsThePageReadFittedToTheTurnedWindow() throws Exception {
        ActivityController<CustomReaderActivity> controller = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null));
        CustomReaderActivity reader = controller.get();
        reader.onPageSelected(2);
        ReaderOnIssueFolder.settle(reader);

        // turned as the platform turns it: an activity whose manifest entry does not take the change is made again
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        CustomReaderActivity turned = controller.get();
        ReaderOnIssueFolder.settle(turned, () -> assertEquals("1/1", turned.getReaderView().getCurrentArticleIndex() + "/" + turned.getReaderView().getCurrentPageIndex()));
        assertSame(reader, turned);
        // the 470 x 320 window fits the page 427 x 320 from x 22: drawn at its middle and beside its sides, white past them
        Bitmap drawn = ReaderOnIssueFolder.drawn(reader);
        assertEquals(470, drawn.getWidth());
        for (int x : new int[] {30, 235, 440}) {
            assertEquals(ReaderOnIssueFolder.COLORS[2], drawn.getPixel(x, 100));
        }
        assertEquals(Color.WHITE, drawn.getPixel(12, 100));
        assertEquals(Color.WHITE, drawn.getPixel(458, 100));
        controller.pause().stop().destroy();
    }
}
