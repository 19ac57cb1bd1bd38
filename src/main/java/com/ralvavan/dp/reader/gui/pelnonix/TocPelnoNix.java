package com.ralvavan.dp.reader.gui.pelnonix;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.glasspane.TocPanel;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.graphics.AQColorUtils;

import app.menu.model.MenuBarItemDescription;

/**
 * An implementation of {@link TocPanel} that is suitable to be used as a
 * {@link PelnoNix} panel
 */
public class TocPelnoNix extends TocPanel {

    /** The TOC Adapter */
    protected TocBar.TocTreeAdapter tocAdapter;

    /**
     * Constructor
     */
    public TocPelnoNix(final Context context, final AVEDocument document, final PelnoNix.PelnoNixListener listener) {
        super(context, new TocBar.TocListener() {
            @Override
            public void onLocationSelected(ReaderLocation readerLocation) {
                // Null TOC selections are dropped; otherwise the fromTOC flag is true.
                if (readerLocation != null) {
                    listener.onLocationSelected(readerLocation, true);
                }
            }
        });
        // The adapter is built from the document's TOC entries once, at construction.
        tocAdapter = new TocBar.TocTreeAdapter(context, this, document.getPdfToc().getChildren());
        tocList.setTreeAdapter(tocAdapter);
    }

    /**
     * Set the menu background panel and text colors from the menu bar description
     * @param description The menu bar description to use
     */
    public void setBackgroundFromDescription(final MenuBarDescription description) {
        // The alpha replaces that of the description color: for example color 0x12345678 when
        // translucent gives 0xC0345678.
        int menuAlpha = description.isTranslucent() ? 0xC0 : 0xFF;
        normalBackground = (menuAlpha << 24) | (0x00FFFFFF & description.getColor());
        selectedBackground = AQColorUtils.scaleLuminosity(normalBackground, .75f);

        for (MenuBarItemDescription item : description.getItems()) {
            // Only items of type 20 set the text colors; if several match, the last one wins.
            // Without one, the text colors stay unchanged.
            if (item.getType() == 20) {
                normalTextColor = item.getColor();
                selectedTextColor = AQColorUtils.scaleLuminosity(normalTextColor, .75f);
            }
        }

        // The list background is a little darker than the normal background, while the selected
        // background is darker still at 0.75.
        tocList.setBackgroundColor(AQColorUtils.scaleLuminosity(normalBackground, .80f));
    }
}
