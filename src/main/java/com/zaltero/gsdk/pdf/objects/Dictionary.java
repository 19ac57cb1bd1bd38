/*
 * Wraps a native dictionary object owned by a document, with integer entries read and written by
 * key. create gets a new object handle from native code through a Long out-parameter and then
 * builds the wrapper around it. The getter and setter need a nonzero object handle and a live
 * document handle, and they reject null or blank keys with -9.
 */
package com.zaltero.gsdk.pdf.objects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class Dictionary extends PDFObject {
	protected Dictionary(PDFDocument document, long objHandle) {
		super(document, objHandle);
	}

	public static Dictionary create(PDFDocument document) throws PDFException {
		if (document == null || document.getHandle() == 0) {
			throw new PDFException(-9);
		}

		// This is the out-parameter the native call fills with the new handle, which is then
		// unboxed into the constructor's long.
		Long objHandle = new Long(0);
		int errCode = Na_create(document.getHandle(), objHandle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return new Dictionary(document, objHandle);
	}

	public void setAtInteger(String key, int value) throws PDFException {
		// The document handle is checked again on every call, so the wrapper throws 9999 once its
		// document has a zero handle.
		if (mObjHandle == 0 || mDocument == null || mDocument.getHandle() == 0) {
			throw new PDFException(9999);
		}

		// Because of trim(), a key of only spaces such as "  " counts as blank and throws -9.
		if (key == null || key.trim().length() == 0) {
			throw new PDFException(-9);
		}

		int errCode = Na_setAtInteger(mDocument.getHandle(), mObjHandle, key,
				value);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	public int getInteger(String key) throws PDFException {
		if (mObjHandle == 0 || mDocument == null || mDocument.getHandle() == 0) {
			throw new PDFException(9999);
		}

		if (key == null || key.trim().length() == 0) {
			throw new PDFException(-9);
		}

		// This out-parameter is read back only after a zero return code.
		Integer value = new Integer(0);
		int errcode = Na_getInteger(mDocument.getHandle(), mObjHandle, key, value);
		if (errcode != 0) {
			throw new PDFException(errcode);
		}

		return value;
	}

	protected static native int Na_create(long docHandle, Long objHandle);

	protected native int Na_getInteger(long docHandle, long objHandle, String key, Integer value);
	
	protected native int Na_setAtInteger(long docHandle, long objHandle,
			String key, int value);
}
