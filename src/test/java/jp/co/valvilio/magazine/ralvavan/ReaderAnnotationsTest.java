package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.glasspane.ToolbarBar;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import app.annotation.db.AnnotationDatabase;
import app.annotation.db.Repository;
import app.events.DispatchListenersManager;
import app.reader.util.AnnotationHelper;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.util.UiUtil;
import reader.ReaderClosedListener;

/** The reader's bookmarks and notes, in the reader as ReaderLauncher.startReader opens it on an issue folder. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAnnotationsTest {

    private ReaderOnIssueFolder folder;

    /** The issue as the kiosk's sync stores it, past the start: the toolbar loads it as the reader opens. */
    @Before
    public void issueStored() throws Exception {
        folder = new ReaderOnIssueFolder();
        PassedStart.storeIssue(PassedStart.kioskStarted(), "issue1", "title1", "A magazine", "Spring issue");
    }

    /** The annotation database outlives the test, as a device's does: the annotations saved go with it. */
    @After
    public void leave() {
        PassedStart.kioskLeft();
        AnnotationDatabase.getInstance(folder.host).getWritableDatabase()
                .delete(new Repository.AnnotationsTable().getTableName(), null, null);
    }

    @Test
    public void theBookmarkItemTogglesTheCurrentPagesBookmarkAndItsIcon() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(folder.launch(null)).get();
        AnnotationManager annotations = loaded(reader);

        // a tap on the item: the bookmark is set and the toolbar stays
        ReaderOnIssueFolder.tap(reader, ReaderOnIssueFolder.toolbarItem(reader.getWindow().getDecorView(), 11));
        assertTrue(annotations.hasBookmark(reader.getReaderView().getCurrentPage().getLocationArray()));
        assertTrue(shows(bookmarkItem(reader), R.drawable.reader_bookmark_on));
        assertTrue(reader.getGlasspane().findBar(0).getView2().isShown());

        ReaderOnIssueFolder.tap(reader, ReaderOnIssueFolder.toolbarItem(reader.getWindow().getDecorView(), 11));
        assertFalse(annotations.hasBookmark(reader.getReaderView().getCurrentPage().getLocationArray()));
        assertTrue(shows(bookmarkItem(reader), R.drawable.reader_bookmark_off));
    }

    @Test
    public void theBookmarkIconFollowsThePageShown() throws Exception {
        ActivityController<CustomReaderActivity> first = ReaderOnIssueFolder.open(folder.launch(null));
        CustomReaderActivity reader = first.get();
        loaded(reader);
        float width = reader.getReaderView().getWidth();
        float y = reader.getReaderView().getHeight() / 2f;
        ReaderPagingTest.swipe(reader, width * 0.8f, width * 0.2f, y);
        shadowOf(reader).clickMenuItem(11);
        ReaderOnIssueFolder.settle(reader);

        ReaderPagingTest.swipe(reader, width * 0.2f, width * 0.8f, y);
        assertEquals(0, reader.getReaderView().getCurrentArticleIndex());
        assertTrue(shows(bookmarkItem(reader), R.drawable.reader_bookmark_off));
        ReaderPagingTest.swipe(reader, width * 0.8f, width * 0.2f, y);
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        assertTrue(shows(bookmarkItem(reader), R.drawable.reader_bookmark_on));
        saved();
        // the issue screen keeps what the closed reader's intent carries (IssuePresenter saves it)
        AtomicReference<Intent> closed = new AtomicReference<>();
        DispatchListenersManager.getInstance().register(ReaderClosedListener.class, closed::set);
        reader.finish();
        first.pause().stop().destroy();

        CustomReaderActivity reopened = ReaderOnIssueFolder.open(folder.launch(Collections.singletonMap(
                "ExtraOptionReadingHistoryData", closed.get().getSerializableExtra("ExtraOptionReadingHistoryData")))).get();
        loaded(reopened);
        ReaderOnIssueFolder.settle(reopened);
        assertEquals(1, reopened.getReaderView().getCurrentArticleIndex());
        assertTrue(shows(bookmarkItem(reopened), R.drawable.reader_bookmark_on));
    }

    @Test
    public void aTapOnABookmarkCellOpensItsPageAndTheNotesTabShowsTheNotes() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(folder.launch(null)).get();
        AnnotationManager annotations = loaded(reader);
        Page page = reader.getReaderView().getCurrentPage();
        annotations.saveAnnotation(annotations.createNote(page.getLocationArray()[0], "Spring", "a note", null));
        AnnotationHelper.addAnnotationsWithTitle(annotations, page.getLocations(), reader, reader.getReaderView());
        saved();
        reader.onPageSelected(2);
        // the annotation panel (bar 6) opens on its reader event
        ReaderBarsTest.readerEvent(6);
        ReaderOnIssueFolder.settle(reader);
        View panel = reader.getGlasspane().findBar(6).getView2();

        ReaderOnIssueFolder.tap(reader, find(panel, BookmarkItemView.class, null));
        assertEquals(0, reader.getCurrentPage());
        assertEquals(ReaderOnIssueFolder.COLORS[0], ReaderOnIssueFolder.shownPageColor(reader));

        ReaderOnIssueFolder.tap(reader, find(panel, TextView.class, "Notes"));
        View note = find(panel, AnnotationItemView.class, null);
        int[] at = new int[2];
        note.getLocationInWindow(at);
        assertTrue(note.isShown() && at[0] >= 0 && at[0] < reader.getWindow().getDecorView().getWidth());
        assertNotNull(find(note, TextView.class, "Spring: a note"));
    }

    @Test
    public void theNotesSearchFindsItsNotesWhenItsQueryIsReplacedByAnother() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(folder.launch(null)).get();
        AnnotationManager annotations = loaded(reader);
        Page page = reader.getReaderView().getCurrentPage();
        annotations.saveAnnotation(annotations.createNote(page.getLocationArray()[0], "Spring", "a note", null));
        annotations.saveAnnotation(annotations.createNote(page.getLocationArray()[0], "Summer", "a note", null));
        saved();
        ReaderBarsTest.readerEvent(6);
        ReaderOnIssueFolder.settle(reader);
        View panel = reader.getGlasspane().findBar(6).getView2();
        ReaderOnIssueFolder.tap(reader, find(panel, TextView.class, "Notes"));
        EditText search = (EditText) find(panel, EditText.class, null);

        search.setText("Spring");
        ReaderOnIssueFolder.settle(reader, () -> assertNull(find(panel, TextView.class, "Summer: a note")));
        assertNotNull(find(panel, TextView.class, "Spring: a note"));
        // the whole query replaced, by one of the same length
        search.setText("Summer");
        ReaderOnIssueFolder.settle(reader, () -> assertNotNull(find(panel, TextView.class, "Summer: a note")));
        assertNull(find(panel, TextView.class, "Spring: a note"));
    }

    /** The first shown view of this class (and text, when given) in the view. */
    private static View find(View view, Class<?> type, String text) {
        return OnServer.firstShown(view, v -> type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())));
    }

    @Test
    public void aNoteAndABookmarkSavedAreLoadedAgainWhenTheReaderReopens() throws Exception {
        ActivityController<CustomReaderActivity> first = ReaderOnIssueFolder.open(folder.launch(null));
        AnnotationManager annotations = loaded(first.get());
        Page page = first.get().getReaderView().getCurrentPage();
        // as the note editor (NoteFragment) and the bookmark button (AnnotationHelper) save them
        annotations.saveAnnotation(annotations.createNote(page.getLocationArray()[0], "Spring", "a note", null));
        AnnotationHelper.addAnnotationsWithTitle(annotations, page.getLocations(), first.get(), first.get().getReaderView());
        saved();
        first.pause().stop().destroy();

        AnnotationManager reopened = loaded(ReaderOnIssueFolder.open(folder.launch(null)).get());
        assertTrue(reopened.hasBookmark(page.getLocationArray()));
        assertEquals(1, reopened.getNotes(page.getLocationArray()).size());
        assertEquals("a note", reopened.getNotes(page.getLocationArray()).get(0).getNote());
    }

    /** Waits until the annotation manager's background saves (AsyncTask's pool) are done: the pool idle for 100 ms. */
    private static void saved() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, idle = 0; i < 200 && idle < 5; i++) {
            Thread.sleep(20);
            idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0;
        }
    }

    /** The document's annotation manager once its first load is done. */
    private static AnnotationManager loaded(CustomReaderActivity reader) throws InterruptedException {
        AnnotationManager annotations = reader.getDocument().getAnnotationManager();
        for (int i = 0; i < 200 && !annotations.isLoaded(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(annotations.isLoaded());
        return annotations;
    }

    private static MenuItem bookmarkItem(CustomReaderActivity reader) {
        return ((ToolbarBar) reader.getGlasspane().findBar(0)).getToolbarView().getMenu().findItem(11);
    }

    /** Whether the item's icon is the toolbar's icon of that drawable, as UiUtil draws it. */
    private static boolean shows(MenuItem item, int drawable) {
        Bitmap shown = ((BitmapDrawable) item.getIcon()).getBitmap();
        Drawable expected = UiUtil.getInstance().createIconDrawable(drawable, R.string.reader_bookmark);
        return shown.sameAs(((BitmapDrawable) expected).getBitmap());
    }
}
