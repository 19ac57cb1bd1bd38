package com.ralvavan.dp.reader.glasspane;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * The table of contents of the glass pane: what its panels (TocPanel, TocPelnoNix) tell the one
 * who opened them. Written from those callers.
 */
public final class TocBar {

    private TocBar() {
    }

    /**
     * Told the location of the table-of-contents entry that the reader chose.
     */
    public interface TocListener {
        void onLocationSelected(ReaderLocation location);
    }
}
