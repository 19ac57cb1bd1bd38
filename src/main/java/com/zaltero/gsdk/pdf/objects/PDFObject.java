/*
 * Base for wrappers of native PDF objects, pairing an object handle with its owning document.
 * release passes both handles to native code and throws on a nonzero code.
 */
package com.zaltero.gsdk.pdf.objects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class PDFObject {
	protected long mObjHandle = 0;
	protected PDFDocument mDocument = null;

	protected PDFObject(PDFDocument document, long objHandle) {
		mObjHandle = objHandle;
		mDocument = document;
	}

	public long getHandle() {
		return mObjHandle;
	}

	public void release() throws PDFException {
		if (mDocument == null || mDocument.getHandle() == 0 || mObjHandle == 0) {
			throw new PDFException(9999);
		}

		// The fields are not cleared after success, so getHandle still returns the old handle.
		int errCode = Na_release(mDocument.getHandle(), mObjHandle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	protected native int Na_release(long docHandle, long objHandle);
}
