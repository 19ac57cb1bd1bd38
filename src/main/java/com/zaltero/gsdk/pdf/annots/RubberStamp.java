package com.zaltero.gsdk.pdf.annots;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;

/**
 * RubberStamp annotation represents a rubber stamp annotation. The interface
 * extends from {@link Markup}.
 */
public class RubberStamp extends Markup {
	/**
	 * Button appearance. Approved. May be used in
	 * {@link #setIconName(String)}.
	 */
	public static final String ICONNAME_APPROVED = "Approved";
	/** Button appearance. As is. */
	public static final String ICONNAME_ASIS = "AsIs";
	/** Button appearance. Confidential. */
	public static final String ICONNAME_CONFIDENTIAL = "Confidential";
	/** Button appearance. Departmental. */
	public static final String ICONNAME_DEPARTMENTAL = "Departmental";
	/** Button appearance. Draft. */
	public static final String ICONNAME_DRAFT = "Draft";
	/** Button appearance. Experimental. */
	public static final String ICONNAME_EXPERIMENTAL = "Experimental";
	/** Button appearance. Expired. */
	public static final String ICONNAME_EXPIRED = "Expired";
	/** Button appearance. Final. */
	public static final String ICONNAME_FINAL = "Final";
	/** Button appearance. For comment. */
	public static final String ICONNAME_FORCOMMENT = "ForComment";
	/** Button appearance. For public release. */
	public static final String ICONNAME_FORPUBLICRELEASE = "ForPublicRelease";
	/** Button appearance. Not forpublic release. */
	public static final String ICONNAME_NOTFORPUBLICRELEASE = "NotForPublicRelease";
	/** Button appearance. Not approved. */
	public static final String ICONNAME_NOTAPPROVED = "NotApproved";
	/** Button appearance. Sold. */
	public static final String ICONNAME_SOLD = "Sold";
	/** Button appearance. Top secret. */
	public static final String ICONNAME_TOPSECRET = "TopSecret";

	/**
	 * Constructor, for internal usage only.
	 * 
	 * @param handle
	 *            The handle of the rubber stamp annotation.
	 */
	protected RubberStamp(long handle) {
		super(handle);
	}

	/**
	 * Retrieves the name of a rubber stamp annotation's icon.
	 * 
	 * @return The name of an icon that will be used for displaying the
	 *         annotation if there is no AP stream. There are also some commonly
	 *         used icon names: "Approved", "AsIs", "Confidential", "Departmental",
	 *         "Draft", "Experimental", "Expired", "Final", "ForComment",
	 *         "ForPublicRelease", "NotApproved", "NotForPublicRelease", "Sold"
	 *         and "TopSecret". May be used in {@link #setIconName(String)}.
	 */
	public String getIconName() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Integer e = new Integer(0);
		// Status -14 does not throw, so an absent icon name comes back as whatever the native call
		// returned instead of raising an exception.
		String name = Na_GetIconName(mAnnotHandle, e);
		if (e.intValue() != 0 && e.intValue() != -14)
			throw new PDFException(e);

		return name;
	}

	/**
	 * Sets the name of a rubber stamp annotation's icon.
	 * 
	 * @param iconName
	 *            The name of an icon that will be used for displaying the
	 *            annotation if there is no AP stream. There are also some
	 *            commonly used icon names: "Approved", "AsIs", "Confidential",
	 *            "Departmental", "Draft", "Experimental", "Expired", "Final",
	 *            "ForComment", "ForPublicRelease", "NotApproved",
	 *            "NotForPublicRelease", "Sold" and "TopSecret".
	 */
	public void setIconName(String iconName) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// Blank or null names are refused. Any other text is accepted, so custom icon names beyond
		// the ICONNAME_ constants are allowed.
		if (iconName == null || iconName.trim().length() == 0)
			throw new PDFException(-9);

		int error = Na_setIconName(mAnnotHandle, iconName);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Set the rubber stamp with an image.
	 * 
	 * @param image
	 *            The image object as a rubber stamp.
	 * @param imageType
	 *            The encode type of the image when generating stamp, the value
	 *            must be 0 or 1.
	 */
	public void setImage(Image image, int imageType) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		// The image type is checked before the image kind is known, so even the Android bitmap
		// path, which never uses it, needs 0 or 1.
		if (image == null
				|| (imageType != 0 && imageType != 1)) {
			throw new PDFException(-9);
		}

		int error;
		// Android bitmap images are sent as the current frame's Bitmap. Other images go by their
		// native handle, and only that path passes imageType on.
		if (image.isAndroidBitmap()) {
			Bitmap bm = image.getCurrentFrameBitmap();
			// A bitmap image with no current frame is refused with -9 instead of sending null to
			// the native side.
			if (bm == null) {
				throw new PDFException(-9);
			}

			error = Na_setBitmap(mAnnotHandle, bm);
		} else {
			// A non-bitmap image must have a live native handle; a zero handle is refused before
			// the native call.
			if (image.getHandle() == 0) {
				throw new PDFException(-9);
			}

			error = Na_setImage(mAnnotHandle, image.getHandle(), imageType);
		}

		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Re-calculate and reset the appearance of this rubber stamp annotation,
	 * the appearance will be changed.
	 */
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// This rebuilds the stamp appearance from the current icon name or image, so it is
		// normally run after setIconName or setImage.
		int error = Na_resetAppearance(mAnnotHandle);
		if (error != 0)
			throw new PDFException(error);
	}

	protected native int Na_setBitmap(long handle, Bitmap bm);

	protected native int Na_setImage(long handle, long hImage, int type);
}
