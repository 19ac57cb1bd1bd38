/*
 * Wraps a native form-filler handle. Each instance method first throws error 9999 when the handle
 * is 0, then passes the handle to a native call and turns any nonzero return code into a
 * PDFException. setActionHandler is static and needs only a document handle.
 */
package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;

public class PDFFormFiller {

	private long mformFillerHandle = 0;

	private PDFForm mForm = null;

	/**
	 * The handle is stored as given, so a zero handle makes every instance method throw 9999.
	 */
	protected PDFFormFiller(PDFForm form, long handle) {
		mForm = form;
		mformFillerHandle = handle;
	}

	public long getHandle() {
		return mformFillerHandle;
	}

	public static void setActionHandler(long docHandle, FormActionHandler handler) throws PDFException {
        // A null handler or a zero document handle fails with -9 before any native call.
        if (handler == null || docHandle == 0) {
            throw new PDFException(-9);
        }

		int errorCode = Na_setActionHandler(docHandle, handler);
		if (errorCode != 0) {
			throw new PDFException(errorCode);
		}
	}

	protected static native int Na_setActionHandler(long docHandle, FormActionHandler handler);
	
	

	/**
	 * The field type and color are passed to the native call unchecked.
	 */
	public void setHighlightColor(int fieldType, long color) throws PDFException {
		if (mformFillerHandle == 0) {
			throw new PDFException(9999);
		}
		int errorCode = Na_setHighlightColor(mformFillerHandle, fieldType, color);
		if (errorCode != 0) {
			throw new PDFException(errorCode);
		}
	}
	
	protected native int Na_setHighlightColor(long handle, int fieldType, long color);
	
	
	
	public void showHighlight(boolean highlight) throws PDFException {
		if (mformFillerHandle == 0) {
			throw new PDFException(9999);
		}
		int errorCode = Na_showHighlight(mformFillerHandle, highlight);
		if (errorCode != 0) {
			throw new PDFException(errorCode);
		}
	}

	protected native int Na_showHighlight(long handle, boolean highlight);
}
