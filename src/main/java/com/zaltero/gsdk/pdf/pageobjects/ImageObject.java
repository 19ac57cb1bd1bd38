package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * A page object holding an image.
 *
 */
public class ImageObject extends PageObject {
	/**
	 * Bound to a page; every instance call passes the page handle along with the object handle.
	 */
	protected static native int Na_create(long pageHandle, Long objHandle);

	protected native int Na_setBitmap(long pageHandle, long objHandle, Bitmap bitmap,
                                      Bitmap soft_mask);

	protected native int Na_setBitmapImage(long pageHandle, long objHandle, Bitmap bitmap);

	protected native int Na_setImage(long pageHandle, long objHandle, long imageHandle);

	protected ImageObject(PDFPage pdfPage, long objHandle) {
		super(pdfPage, objHandle);
	}

	/**
	 * create a pdf image object on the page.
	 *
	 * @param page 	see {@link PDFPage}
	 *
	 * @return an image object.
	 *
	 * @throws PDFException if the page is invalid or the object cannot be created.
     */
	public static ImageObject create(PDFPage page) throws PDFException {
		// A null page or one with a zero handle is rejected with -9 before creation.
		if (page == null || page.getHandle() == 0) {
			throw new PDFException(-9);
		}

		Long objHandle = new Long(0);
		int errCode = Na_create(page.getHandle(), objHandle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return new ImageObject(page, objHandle);
	}

	/**
	 * set image object bitmap.
	 *
	 * @param bitmap 	bitmap content.
	 * @param soft_mask bitmap soft mask, could be 'null'.
	 *
	 * @throws PDFException if the object is not initialized, the bitmap is null or setting fails.
     */
	public void setBitmap(Bitmap bitmap, Bitmap soft_mask) throws PDFException {
		// 9999 covers a zero object handle, no page, and a page with a zero handle.
		if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}

		// Only bitmap is required; soft_mask may be null and is passed through.
		if (bitmap == null) {
			throw new PDFException(-9);
		}
		int errCode = Na_setBitmap(page.getHandle(), handle, bitmap, soft_mask);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * set image object image.
	 *
	 * @param image 	image content.
	 *
	 * @throws PDFException if the object is not initialized, the image is invalid or setting fails.
     */
	public void setImage(Image image) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}

		if (image == null) {
			throw new PDFException(-9);
		}
		int errCode;
		// Android-backed images go in as the bitmap of their current frame, and others by native
		// image handle.
		if (image.isAndroidBitmap()) {
			Bitmap bitmap = image.getCurrentFrameBitmap();
			// A bitmap-backed image with no current frame is invalid input, -9.
			if (bitmap == null) {
				throw new PDFException(-9);
			}

			errCode = Na_setBitmapImage(page.getHandle(), handle, bitmap);
		} else {
			// A non-bitmap image needs a live native handle.
			if (image.getHandle() == 0) {
				throw new PDFException(-9);
			}

			errCode = Na_setImage(page.getHandle(), handle, image.getHandle());
		}

		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	@Override
	public int getType() {
		return PageObject.TYPE_IMAGE;
	}
}
