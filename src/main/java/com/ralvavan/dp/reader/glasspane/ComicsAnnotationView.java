/*
 * Wraps the inflated annotation bar layout: a title, a count, and previous and next image buttons
 * whose clicks fan out to the registered AnnotationNavigationListeners. bindAnnotation fills in
 * the text from a BarEntry, while setPreviousEnabled and setNextEnabled swap each button's
 * drawable and decide whether its clicks are forwarded. The listener list is built in the
 * constructor, before onFinishInflate wires up the buttons.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.keyvalue.ShotInfo;
import app.reader.stats.ResourceIds;
import app.reader.stats.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Class associated to the layout used to display annotation informations in the view.
 *
 */
public class ComicsAnnotationView extends FrameLayout {

    private TextView titleView;
    private TextView countView;
    private ImageView previousButton;
    private ImageView nextButton;
    private List<AnnotationNavigationListener> listeners;
    /**
     * Both flags start false, so the buttons ignore clicks until they are enabled. Because the
     * drawable is swapped only on a change, an initial false keeps whatever image the layout
     * supplies.
     */
    private boolean previousEnabled = false;
    private boolean nextEnabled = false;

    /**
     * Main constructor.
     * @param context
     * @param attrs
     */
    public ComicsAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public void addListener(AnnotationNavigationListener listener) {
        // Null and duplicate listeners are ignored, so each listener receives one callback per
        // click.
        if (listener != null && listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    public void setPreviousEnabled(boolean enabled) {
        // The drawable is reloaded only when the state flips, which avoids a resource lookup on
        // repeated calls with the same value.
        if (previousEnabled != enabled) {
            previousButton.setImageDrawable(getResources().getDrawable(enabled ? ResourceIds.annotation_previous : ResourceIds.annotation_previous_disabled, getContext().getTheme()));
        }
        previousEnabled = enabled;
    }

    public void setNextEnabled(boolean enabled) {
        if (nextEnabled != enabled) {
            nextButton.setImageDrawable(getResources().getDrawable(enabled ? ResourceIds.annotation_next : ResourceIds.annotation_next_disabled, getContext().getTheme()));
        }
        nextEnabled = enabled;
    }

    public void removeListener(AnnotationNavigationListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    public void bindAnnotation(BarEntry entry) {
        if (entry != null) {
            // The count is written only for a positive index, so an index of 0 keeps the previous
            // text.
            if (entry.getIndex() > 0) {
                countView.setText(String.valueOf(entry.getIndex()));
            }

            if (entry.getPanels() != null && entry.getCurrentId() != null) {
                // An id missing from the panels map leaves the title as it was, while a shot with
                // a null value clears it. The value is parsed as HTML and reduced to trimmed plain
                // text, so <b>Hi</b> shows as Hi.
                ShotInfo currentShot = entry.getPanels().get(entry.getCurrentId());
                if (currentShot != null) {
                    if (currentShot.getValue() != null) {
                        titleView.setText(Html.fromHtml(currentShot.getValue()).toString().trim());
                    } else {
                        titleView.setText("");
                    }
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(ViewIds.annotation_title);
        countView = (TextView) findViewById(ViewIds.annotation_index);

        previousButton = (ImageView) findViewById(ViewIds.annotation_previous_button);
        nextButton = (ImageView) findViewById(ViewIds.annotation_next_button);

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while the button is disabled or no listener is registered.
                if (previousEnabled && listeners != null && listeners.isEmpty() == false) {
                    for (AnnotationNavigationListener listener : listeners) {
                        listener.moveToPrevious();
                    }
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextEnabled && listeners != null && listeners.isEmpty() == false) {
                    for (AnnotationNavigationListener listener : listeners) {
                        listener.moveToNext();
                    }
                }
            }
        });
    }

    private void initListeners() {
        listeners = new ArrayList<AnnotationNavigationListener>();
    }

    /**
     * Interface to implement to receive callbacks on movements of navigation button.
     *
     */
    public interface AnnotationNavigationListener {

        /**
         * Called when the navigation button to the previous annotation is clicked.
         */
        void moveToPrevious();

        /**
         * Called when the navigation button to the next annotation is clicked.
         */
        void moveToNext();
    }
}
