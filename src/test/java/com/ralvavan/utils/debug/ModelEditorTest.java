/*
 * Tests the ModelEditor activity against a small Model, which openFromDebugBar puts into the
 * editor's static fields together with a refresh callback. Each test builds the editor, finds a
 * field's row with row, and reads or edits its value. Editing clicks the row's value, types into
 * the EditText of the AlertDialog that opens, and confirms. The field must then hold the new value
 * and the callback must have run once.
 */
package com.ralvavan.utils.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import view.utils.Pixels;

/**
 * The debug editor lists a model's fields and writes an edited value back, also after the user left
 * the screen and came back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelEditorTest {

    /**
     * Public fields the editor lists by name: pages as an int, scale as a float.
     */
    public static class Model {
        public int pages = 3;
        public float scale = 1f;
    }

    private final Model model = new Model();
    /**
     * Counts calls of the refresh callback set in openFromDebugBar.
     */
    private int refreshed;

    @Before
    public void openFromDebugBar() {
        // as DebugBar hands the model over before it starts the editor
        ModelEditor.sRef = model;
        ModelEditor.sRefresher = () -> refreshed++;
    }

    @Test
    public void editAfterLeavingAndComingBackWritesTheField() {
        ActivityController<ModelEditor> controller = Robolectric.buildActivity(ModelEditor.class).setup();
        Pixels.initCache(controller.get().getResources().getDisplayMetrics());
        // A full leave-and-return cycle on the same activity instance, before editing.
        controller.pause().stop().restart().start().resume();

        View row = row(controller.get(), "pages");
        ((ViewGroup) row).getChildAt(2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12, model.pages);
        assertEquals(1, refreshed);
    }

    @Test
    public void typedNegativeFractionIsWrittenToAFloatField() {
        ActivityController<ModelEditor> controller = Robolectric.buildActivity(ModelEditor.class).setup();
        Pixels.initCache(controller.get().getResources().getDisplayMetrics());

        ((ViewGroup) row(controller.get(), "scale")).getChildAt(2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText value = (EditText) shadowOf(dialog).getView();
        value.setText("");
        // Typed as key presses, not with setText, so each key goes through the field's own input
        // handling; the four keys make "-0.5".
        for (int key : new int[] {KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
            value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A delta of 0 demands exactly -0.5.
        assertEquals(-0.5f, model.scale, 0f);
    }

    @Test
    public void turnedEditorStillListsTheFields() {
        ActivityController<ModelEditor> controller = Robolectric.buildActivity(ModelEditor.class).setup();
        // recreate replaces the activity, as a screen turn does; controller.get then returns the
        // new instance, whose pages row must still show 3.
        controller.recreate();

        assertEquals("3", ((TextView) ((ViewGroup) row(controller.get(), "pages")).getChildAt(2)).getText().toString());
    }

    /**
     * Builds every row afresh through the adapter, passing no view to reuse, from the list that is
     * the first child of the content view. Returns the row whose child 0 shows the field name.
     * Fails the test when a row is null or no row matches.
     */
    private static View row(ModelEditor editor, String field) {
        ListView list = (ListView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            assertNotNull("row " + i, row);
            if (field.equals(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + field);
    }
}
