/*
 * Inflates the annotation bar layout into a ComicsAnnotationView, binds BarEntry data to it, and
 * reads back the title and index TextViews. It also checks the previous and next buttons: a click
 * reaches a registered AnnotationNavigationListener only after that button has been enabled.
 */
package com.ralvavan.dp.reader.glasspane;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.keyvalue.ShotInfo;
import app.reader.stats.LayoutIds;
import app.reader.stats.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ComicsAnnotationViewTest {

    /**
     * The root of the annotation_bar layout is the ComicsAnnotationView itself. With a null parent
     * it is inflated without being attached to anything.
     */
    private static ComicsAnnotationView inflate() {
        return (ComicsAnnotationView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(LayoutIds.annotation_bar, null, false);
    }

    @Test
    public void showsTheCurrentPanelTextAndIndex() {
        ComicsAnnotationView view = inflate();
        BarEntry entry = new BarEntry();
        entry.getItems().add("p1");
        entry.getItems().add("p2");
        // The panel text has surrounding spaces and bold markup, yet the title is expected to read
        // "Boom!", so binding drops the tags and the outer spaces.
        entry.getPanels().put("p2", new ShotInfo("p2", " <b>Boom!</b> "));
        entry.setCurrentId("p2");
        entry.setIndex(2);

        view.bindAnnotation(entry);
        assertEquals("Boom!", ((TextView) view.findViewById(ViewIds.annotation_title)).getText().toString());
        assertEquals("2", ((TextView) view.findViewById(ViewIds.annotation_index)).getText().toString());

        // An index of 0 (current id not listed) keeps the count shown before.
        entry.setIndex(0);
        view.bindAnnotation(entry);
        assertEquals("2", ((TextView) view.findViewById(ViewIds.annotation_index)).getText().toString());
    }

    @Test
    public void buttonsTellListenersOnlyWhileEnabled() {
        ComicsAnnotationView view = inflate();
        // moves[0] counts previous and moves[1] counts next. An array is used so the anonymous
        // listener can change the counts.
        final int[] moves = {0, 0};
        view.addListener(new ComicsAnnotationView.AnnotationNavigationListener() {
            @Override
            public void moveToPrevious() {
                moves[0]++;
            }

            @Override
            public void moveToNext() {
                moves[1]++;
            }
        });

        // Neither button is enabled at first, so both clicks must be ignored.
        view.findViewById(ViewIds.annotation_next_button).performClick();
        view.findViewById(ViewIds.annotation_previous_button).performClick();
        assertEquals(0, moves[0] + moves[1]);

        // Only next is enabled; the click on previous is still ignored, which gives counts of 0
        // and 1.
        view.setNextEnabled(true);
        view.findViewById(ViewIds.annotation_next_button).performClick();
        view.findViewById(ViewIds.annotation_previous_button).performClick();
        assertEquals(0, moves[0]);
        assertEquals(1, moves[1]);
    }
}
