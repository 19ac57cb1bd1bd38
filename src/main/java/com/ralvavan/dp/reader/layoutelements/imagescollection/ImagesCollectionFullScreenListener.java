/*
 * Callback notified when an image collection is about to open full screen.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

public interface ImagesCollectionFullScreenListener {
	
	public void onFullScreenRequested(ImagesCollectionElement imageCollection);

}
