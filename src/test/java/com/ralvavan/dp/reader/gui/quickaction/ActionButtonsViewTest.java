/*
 * Inflates the quick action layout into an ActionButtonsView and registers a listener that records
 * a name for each button callback. It clicks the buttons and compares the recorded order. It then
 * sets the notes count and reads the visibility of the notes container.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.reader.stats.LayoutIds;
import app.reader.stats.ViewIds;

/**
 * The reader's quick action bar (the layout ActionButtonOverlayViewFactory inflates): its buttons
 * reach the listeners, and the notes count shows only when there are notes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionButtonsViewTest {

    @Test
    public void buttonsReachListenersAndNotesCountShowsWithNotes() {
        // The root of the QUICK_ACTION layout is the ActionButtonsView itself, inflated without a
        // parent.
        ActionButtonsView view = (ActionButtonsView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(LayoutIds.QUICK_ACTION, null, false);
        final List<String> clicks = new ArrayList<>();
        // onConfigurationChanged is left empty, so it never adds to the recorded clicks.
        view.addListener(new QuickActionView.ButtonListener() {
            @Override public void onHighlightClick() { clicks.add("highlight"); }
            @Override public void onNoteClick() { clicks.add("note"); }
            @Override public void onBookmarkClick() { clicks.add("bookmark"); }
            @Override public void onConfigurationChanged() { }
        });
        view.findViewById(ViewIds.HIGHLIGHT_BUTTON).performClick();
        view.findViewById(ViewIds.BOOKMARK_CHECKBOX).performClick();
        view.findViewById(ViewIds.NOTE_BUTTON).performClick();
        // The recorded order matches the click order, so each button reached its own callback
        // once. The bookmark checkbox still reports through onBookmarkClick.
        assertEquals("[highlight, bookmark, note]", clicks.toString());

        // A count of zero must hide the container with GONE, not INVISIBLE; a count of three shows
        // it.
        view.setNumberOfNotes(0);
        assertEquals(View.GONE, view.findViewById(ViewIds.NOTES_CONTAINER).getVisibility());
        view.setNumberOfNotes(3);
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.NOTES_CONTAINER).getVisibility());
    }
}
