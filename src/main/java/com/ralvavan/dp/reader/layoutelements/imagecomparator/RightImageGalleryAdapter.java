/*
 * Selection listener for a comparator gallery that, when an item is validated, loads the "before"
 * image on the shared comparator element at that position.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

class RightImageGalleryAdapter extends ImageComparatorSelectionListener {

    public RightImageGalleryAdapter(ImageComparatorElement layoutElement, List<BitmapWrapper> images, GalleryAbsSpinner gallery) {
        super(layoutElement, images, gallery);
    }

    @Override
    public void onItemValidated(int position) {
        // The order matches the other gallery listener: load the image, schedule auto-hide, then
        // delay dismissing the popup.
        layoutElement.loadBeforeImage(position);
        layoutElement.scheduleAutoHide();
        layoutElement.dismissPopupDelayed();
    }

}
