/*
 * Runs NotesActivity under Robolectric against a real AnnotationManager that keeps its data in the
 * AnnotationDatabase and is loaded empty for each test. Each test takes the first page parsed from
 * "content.xml" and uses that page's location array to save and read notes. It builds the manager
 * with loadedManager and opens the screen through notesFor or notesControllerFor, which register
 * the activity's extras before the activity is built. After every action the main looper is idled,
 * so that work the activity or manager posts has run before the assertions read the store or the
 * list adapter.
 */
package com.ralvavan.dp.reader.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryFactory;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.parser.DocumentParserTest;
import com.ralvavan.dp.reader.sdk.ThemeFactory;
import com.ralvavan.utils.ActivityExtraReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import app.annotation.db.AnnotationDatabase;
import app.reader.stats.ViewIds;
import view.utils.Pixels;

/** The reader's notes screen: its add button opens the note editor, and the note written there is saved and listed, also on a turned screen. */
@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    /**
     * JUnit creates a new directory for each test and deletes it afterwards;
     * DocumentParserTest.load works inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addedNoteIsSavedAndListed() throws Exception {
        // The location array of this page is the key that notes are saved under and later fetched
        // with at the assertion on the store.
        Page page = DocumentParserTest.load(folder, "content.xml").getArticles().get(0).getLayouts().get(0).getPages().get(0);
        AnnotationManager manager = loadedManager();
        NotesActivity notes = notesFor(manager, page);

        // Selecting the add item opens the note editor. The idle lets what the activity posts run,
        // so the editor's fields exist before findViewById looks them up.
        notes.onOptionsItemSelected(new RoboMenuItem(ViewIds.ra_add_button));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) notes.findViewById(ViewIds.noteTitle)).setText("Remember");
        ((EditText) notes.findViewById(ViewIds.noteText)).setText("The cover colours");
        // Pressing back in the editor is the step this test expects to save the note. The idle
        // that follows runs the posted save and list refresh before the checks.
        notes.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        List<IAnnotation> saved = manager.getNotes(page.getLocationArray());
        assertEquals(1, saved.size());
        assertEquals("Remember", saved.get(0).getTitle());
        assertEquals("The cover colours", saved.get(0).getNote());
        // The list is nested: the annotationList view holds the RECYCLER_VIEW, and only the inner
        // view has the adapter.
        RecyclerView list = notes.findViewById(ViewIds.annotationList).findViewById(ViewIds.RECYCLER_VIEW);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void noteDeletedInTheReaderLeavesTheList() throws Exception {
        Page page = DocumentParserTest.load(folder, "content.xml").getArticles().get(0).getLayouts().get(0).getPages().get(0);
        AnnotationManager manager = loadedManager();
        // createNote only builds the note. saveAnnotation on the next line stores it, and this
        // happens before the screen opens, so the list starts with one entry.
        IAnnotation note = manager.createNote(page.getLocationArray()[0], "Remember", "The cover colours", "Spring issue");
        manager.saveAnnotation(note);
        NotesActivity notes = notesFor(manager, page);
        RecyclerView list = notes.findViewById(ViewIds.annotationList).findViewById(ViewIds.RECYCLER_VIEW);
        assertEquals(1, list.getAdapter().getItemCount());

        // as the reader's annotation bar deletes it
        manager.deleteAnnotation(note);
        // Idle so that the deletion reaches the list's adapter before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void turnedScreenKeepsItsEditorAndNotesAndClosesAfterAProcessRestart() throws Exception {
        Page page = DocumentParserTest.load(folder, "content.xml").getArticles().get(0).getLayouts().get(0).getPages().get(0);
        AnnotationManager manager = loadedManager();
        manager.saveAnnotation(manager.createNote(page.getLocationArray()[0], "Remember", "The cover colours", "Spring issue"));
        // The controller is kept rather than only its activity, because the test later recreates
        // the activity and saves its state through it.
        ActivityController<NotesActivity> controller = notesControllerFor(manager, page).setup();
        controller.get().onOptionsItemSelected(new RoboMenuItem(ViewIds.ra_add_button));
        shadowOf(Looper.getMainLooper()).idle();

        // Adding "+land" switches the qualifiers to landscape. recreate then destroys and rebuilds
        // the activity as a rotation does, and controller.get returns the new instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        NotesActivity notes = controller.get();
        ((EditText) notes.findViewById(ViewIds.noteTitle)).setText("Turned");
        notes.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Two notes: the one saved before the screen opened, plus the one typed into the editor
        // after the turn. This shows the open editor survived the recreation.
        assertEquals(2, manager.getNotes(page.getLocationArray()).size());
        RecyclerView list = notes.findViewById(ViewIds.annotationList).findViewById(ViewIds.RECYCLER_VIEW);
        assertEquals(2, list.getAdapter().getItemCount());
        // The state saved from the turned screen seeds a brand-new NotesActivity built without any
        // controller history. The test expects that activity to be finishing right after setup.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertTrue(Robolectric.buildActivity(NotesActivity.class).setup(saved).get().isFinishing());
    }

    /** The notes screen of the page, opened as the reader opens it. */
    private static NotesActivity notesFor(AnnotationManager manager, Page page) {
        // setup takes the activity through create, start and resume before it is returned.
        return notesControllerFor(manager, page).setup().get();
    }

    private static ActivityController<NotesActivity> notesControllerFor(AnnotationManager manager, Page page) {
        // what NotesActivity.start hands on from the reader (list mode, the reader's theme)
        ActivityExtraReference.getInstance().putExtras(NotesActivity.class, manager, page, 1, null, "Spring issue",
                ThemeFactory.createTheme(Color.WHITE, Color.RED));
        // The extras were registered under NotesActivity.class just before this, so they are
        // already in place when setup creates the activity.
        return Robolectric.buildActivity(NotesActivity.class);
    }

    /** The reader's annotation manager with its (empty) store loaded. */
    private static AnnotationManager loadedManager() {
        // The pixel cache is filled from the application's display metrics before any reader view
        // is created.
        Context context = RuntimeEnvironment.getApplication();
        Pixels.initCache(context.getResources().getDisplayMetrics());
        // keeps the manager's network clock check from running, then loads its (empty) store
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        // The manager is constructed while the executor drops every task. The executor is then set
        // to run tasks inline, so the loading work of loadForReader happens at once, and the idle
        // delivers anything posted to the main thread.
        AnnotationManager manager = new AnnotationManager(context, null, "issue", "user", "reader",
                new AnnotationRepositoryFactory(AnnotationDatabase.getInstance(context)), false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        manager.loadForReader("reader");
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }
}
