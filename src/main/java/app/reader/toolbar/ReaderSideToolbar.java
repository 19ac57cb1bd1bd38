/*
 * A reader side-toolbar panel built from the document's item slot and the reader view's action
 * controller, both read once in the constructor and passed to the base panel.
 */
package app.reader.toolbar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.SideToolbarBar;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Implementation of custom Side toolbar panel
 */
public class ReaderSideToolbar extends SideToolbarBar.SideToolbarPanel {

    public ReaderSideToolbar(Context context, final AVEDocument document, final ReaderView readerView) {
        super(context, document.getItemSlot(), readerView.getAveActionController());
    }
}
