/*
 * Reacts to a gallery's selection changes by asking the comparator element to preview the picked
 * image and cancelling its auto-hide. Changes are ignored while the position stays at 0 and no
 * selection has happened yet. After the position first moves past 0, every change to a different
 * index triggers the preview and is remembered in selectedIndex, including a change back to 0.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/**
 * Selection callback of a gallery of the image comparator.
 *
 */
public abstract class ImageComparatorSelectionListener implements GalleryAbsSpinner.OnItemSelectedChangeListener {
    protected ImageComparatorElement layoutElement;
    protected boolean hasSelection  = false;
    protected int selectedIndex     = 0;
    protected GalleryAbsSpinner gallery;
    protected List<BitmapWrapper> bitmaps;

    public ImageComparatorSelectionListener(ImageComparatorElement layoutElement, List<BitmapWrapper> bitmaps, GalleryAbsSpinner gallery) {
        this.layoutElement = layoutElement;
        this.bitmaps = bitmaps;
        this.gallery = gallery;
    }

    /**
     * does nothing
     */
    @Override
    public void onItemSelectedChangeInLayout(int position) {

    }

    @Override
    public void onItemSelectedChange(int position) {
        if (position > 0 && !hasSelection) {
            hasSelection = true;
        }
        if (hasSelection && position != selectedIndex) {
            // selected page may have changed
            layoutElement.showPreviewAt(position, bitmaps, gallery);
            layoutElement.cancelAutoHide();
            selectedIndex = position;
        }
    }
}
