/*
 * Selection listener for a comparator gallery that, when an item is validated, loads the "after"
 * image on the shared comparator element at that position.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

class LeftImageGalleryAdapter extends ImageComparatorSelectionListener {

    public LeftImageGalleryAdapter(ImageComparatorElement layoutElement, List<BitmapWrapper> images, GalleryAbsSpinner gallery) {
        super(layoutElement, images, gallery);
    }

    @Override
    public void onItemValidated(int position) {
        // The image is loaded before auto-hide is scheduled and before the popup's dismissal is
        // delayed.
        layoutElement.loadAfterImage(position);
        layoutElement.scheduleAutoHide();
        layoutElement.dismissPopupDelayed();
    }
}
