/*
 * Callback contract that receives an image gallery item through one method.
 */
package kiosk.gallery;

import com.ralvavan.dp.reader.gallery.ImageGalleryItem;

public interface GalleryItemListener {

    public void onItemBound(ImageGalleryItem item);
}
