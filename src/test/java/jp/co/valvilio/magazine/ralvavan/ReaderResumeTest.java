package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.events.DispatchListenersManager;
import app.reading.ReadProgress;
import reader.ReaderClosedListener;

/** Reopening an issue in the reader resumes at the last page read. */
@RunWith(RobolectricTestRunner.class)
public class ReaderResumeTest {

    @Test
    public void reopeningResumesAtTheLastPageRead() throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        ActivityController<CustomReaderActivity> first = ReaderOnIssueFolder.open(issue.launch(null));
        first.get().onPageSelected(2);
        ReaderOnIssueFolder.settle(first.get());
        // the issue screen keeps what the closed reader's intent carries (IssuePresenter saves it)
        AtomicReference<Intent> closed = new AtomicReference<>();
        DispatchListenersManager.getInstance().register(ReaderClosedListener.class, closed::set);

        first.get().finish();
        first.pause().stop().destroy();
        ReadProgress history = (ReadProgress) closed.get().getSerializableExtra("ExtraOptionReadingHistoryData");
        assertEquals("1/1/0", history.getLocation()._location);

        CustomReaderActivity second = ReaderOnIssueFolder.open(
                issue.launch(Collections.singletonMap("ExtraOptionReadingHistoryData", history))).get();
        ReaderOnIssueFolder.settle(second);

        assertEquals(1, second.getReaderView().getCurrentArticleIndex());
        assertEquals(1, second.getReaderView().getCurrentPageIndex());
        assertEquals(ReaderOnIssueFolder.COLORS[2], ReaderOnIssueFolder.shownPageColor(second));
    }
}
