/*
 * Checks that the note editing fragment writes its title and text fields into its annotation when
 * the hosting activity is torn down, and leaves the annotation alone after discard. The setup
 * gives the fragment its annotation, manager and theme, adds it through the platform
 * FragmentManager, and drains the main looper so its view exists. Each test then types into the
 * two EditText fields found by ViewIds and takes the activity through pause, stop and destroy.
 */
package app.annotations2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.BaseAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.reader.stats.ViewIds;
import view.utils.Pixels;

@RunWith(RobolectricTestRunner.class)
public class NoteFragmentTest {

    /**
     * Drives the host activity's lifecycle; the tests close the screen through it.
     */
    private ActivityController<AppCompatActivity> controller;
    private NoteFragment fragment;
    /**
     * The annotation under edit, kept here so the tests can read what the fragment wrote into it.
     */
    private IAnnotation note;

    @Before
    public void openNote() {
        // keeps the manager's network clock check from running
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        // Fills the Pixels cache from this activity's display metrics before any fragment view is
        // built.
        Pixels.initCache(activity.getResources().getDisplayMetrics());

        // A new note with a title and no text, so the discard test can expect the old title and a
        // null note.
        note = new BaseAnnotation(AnnotationTypeEnum.NOTE);
        note.setTitle("Old title");
        fragment = NoteFragment.newInstance();
        fragment.setAnnotation(note);
        // The annotation, manager and theme are set before the fragment is attached, so they are
        // in place when its view is created.
        fragment.setAnnotationManager(new AnnotationManager(activity, null, "issue", "user", "reader", null, false));
        fragment.setTheme(new AccentTheme());
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit at once instead of leaving it pending. The looper idle that follows lets
        // posted work finish, so getView is non-null in the tests.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets both fields through the ids in ViewIds; in the first test the note only receives them
     * when the screen closes.
     */
    private void edit(String title, String text) {
        ((EditText) fragment.getView().findViewById(ViewIds.noteTitle)).setText(title);
        ((EditText) fragment.getView().findViewById(ViewIds.noteText)).setText(text);
    }

    @Test
    public void editsReachTheNoteWhenTheScreenCloses() {
        // The title field starts from the note's existing title.
        assertEquals("Old title", ((EditText) fragment.getView().findViewById(ViewIds.noteTitle)).getText().toString());
        edit("New title", "Some words");
        // Tearing down the activity is what makes the fragment copy the typed values into the
        // note.
        controller.pause().stop().destroy();

        assertEquals("New title", note.getTitle());
        assertEquals("Some words", note.getNote());
    }

    @Test
    public void discardedEditsAreDropped() {
        edit("New title", "Some words");
        // Calling discard before teardown drops the typed values: the title stays as it was and
        // the note text stays null.
        fragment.discard();
        controller.pause().stop().destroy();

        assertEquals("Old title", note.getTitle());
        assertNull(note.getNote());
    }

    /**
     * A fixed colour for every theme slot. applyTo does nothing, so no view styling depends on a
     * real theme.
     */
    private static class AccentTheme implements UserInterfaceService.Theme {
        public int getPrimaryColor() { return Color.BLUE; }
        public int getSurfaceColor() { return Color.WHITE; }
        public int getAccentColor() { return Color.RED; }
        public int getTextColor() { return Color.BLACK; }
        public int getSubtitleColor() { return Color.GRAY; }
        public int getIconColor() { return Color.BLACK; }
        public int getBackgroundColor() { return Color.WHITE; }
        public int getBorderColor() { return Color.GRAY; }
        public void applyTo(View view) { }
    }
}
