/*
 * Search panel for a PelnoNix bar whose search implementation reports back through the
 * PelnoNixListener. Choosing a result hides the keyboard and then sends the location as a non-TOC
 * selection, and a highlighted result is forwarded as onSearchResult. The panel gets the same
 * translucent black background, 0xCC000000, as the annotation panel.
 */
package com.ralvavan.dp.reader.gui.pelnonix;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchPanel;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * An implementation of {@link SearchPanel} that is suitable to be used as a
 * {@link PelnoNix} panel
 */
public class SearchPelnoNix extends SearchPanel {

    /**
     * Constructor
     */
    public SearchPelnoNix(Context context, AVEDocument document, final PelnoNix.PelnoNixListener pelnoNixListener) {
        super(context);

        SearchBar.SearchBarImpl impl = new SearchBar.SearchBarImpl(context, document) {
            @Override
            public void goToLocation(ReaderLocation loc) {
                // The keyboard is hidden before the listener is told, so it is already dismissed
                // when the location is handled.
                SearchPelnoNix.this.hideKeyboard();

                pelnoNixListener.onLocationSelected(loc, false);
            }

            @Override
            public void highlightResult(SearchResult sr) {
                pelnoNixListener.onSearchResult(sr);
            }
        };
        impl.setPanel(this);
        setSearchImpl(impl);

        setBackgroundColor(0xCC000000);
    }
}
