/*
 * Models a highlight layout element as an ordered list of Highlight entries, each pairing a list
 * of rectangles with an integer index, plus a HighlightDetails object from LEKaraokeDescription
 * and a Timing holder. Entries are only appended, through addHighlight or addHighlightAt, and read
 * back as the live list from getHighlights.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.annotation.SuppressLint;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class LEHighlightsDescription extends LayoutElementDescription {
    private static final long serialVersionUID = 1L;

    private LEKaraokeDescription.HighlightDetails _highlightDetails;
    private List<Highlight> _highlights;

    @SuppressLint("UseSparseArrays")
    public LEHighlightsDescription() {
        _highlights = new ArrayList<Highlight>();
    }

    public void addHighlight(final List<Constants.Rect> rects) {
        _highlights.add(new Highlight(rects));
    }

    /**
     * The index is stored on the new Highlight and does not choose a list position; the entry is
     * still appended at the end.
     */
    public void addHighlightAt(final List<Constants.Rect> rects, final int index) {
        _highlights.add(new Highlight(rects, index));
    }

    public LEKaraokeDescription.HighlightDetails getHighlightDetails() {
        return _highlightDetails;
    }

    public List<Highlight> getHighlights() {
        return _highlights;
    }

    public void setHighlightDetails(final LEKaraokeDescription.HighlightDetails highlightDetails) {
        _highlightDetails = highlightDetails;
    }

    //------------------------------------
    // inner class
    //------------------------------------
    public class Highlight implements java.io.Serializable {
        /**
         * As a non-static inner class, each Highlight holds a reference to its enclosing
         * description, and Java serialization writes that reference out along with it.
         */
        List<Constants.Rect> rects;
        int index;

        /**
         * Delegates with index 0, so every highlight added through addHighlight carries index 0.
         */
        Highlight(final List<Constants.Rect> rects) {
            this(rects, 0);
        }

        Highlight(final List<Constants.Rect> rects, final int index) {
            this.rects = rects;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public List<Constants.Rect> getRects() {
            return rects;
        }
    }

    /** Where the highlights start in the karaoke's audio: no parser sets it. */
    private final Timing timing = new Timing();

    /**
     * Returns the single Timing created with this description, so every caller sees the same
     * object.
     */
    public Timing getTiming() {
        return timing;
    }

    public static class Timing implements java.io.Serializable {
        private int startTime;

        public int getStartTime() {
            return startTime;
        }
    }
}
