package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * Wraps a native page-objects handle tied to one page. Every public call first checks both this
 * handle and the page handle, throwing 9999 when either is zero or the page is missing.
 */
public class PageObjects {
	private long handle = 0;
	private PDFPage page = null;

	private PageObjects(PDFPage page, long handle) {
		this.page = page;
		this.handle = handle;
	}

	/**
	 * Builds the Java wrapper matching the native object's type. Only path (2) and image (3) get a
	 * wrapper; any other type throws -16.
	 */
	private PageObject create(long handle) throws PDFException {
		if (0L == handle) {
			throw new PDFException(-9);
		}
		// The native call reports its error code through this boxed value rather than through its
		// return.
		Integer inerror = new Integer(-1);
		int type = Na_getType(page.getHandle(), handle, inerror);
		
		if (0 != inerror) {
			throw new PDFException(inerror);
		}
		// 2: path object, 3: image object
		if (2 == type) {
			return new PathObject(page, handle);
		} else if (3 == type) {
			return new ImageObject(page, handle);
		} else {
			throw new PDFException(-16);
		}
	}

	/**
	 * Count the page objects of the specified type.
	 * 
	 * objectType must be in range 0 to 5; types 1, 4 and 5 are not supported.
	 * 
	 * @param objectType   - integer number represents object type.
	 * @return The count of page objects.
	 * 
	 * @throws PDFException
	 */
	public int countObjects(int objectType) throws PDFException {
		// A zero handle on either side means no native state to query, so this fails with 9999
		// before any range check.
		if (0L == handle || null == page || 0 == page.getHandle()) {
			throw new PDFException(9999);
		}
		if (objectType < 0 || objectType > 5) {
			throw new PDFException(-9);
		}
		// Codes 0, 2 and 3 are the only ones passed on to native code. 1, 4 and 5 are in range but
		// rejected with -16, not -9.
		if (objectType == 1 || objectType == 4
				|| objectType == 5) {
			throw new PDFException(-16);
		}

		Integer count = new Integer(0);

		int inerror = Na_countObjects(page.getHandle(), handle, objectType, count);
		if (0 != inerror) {
			throw new PDFException(inerror);
		}
		return count.intValue();
	}

	/**
	 * Get the specified page object by the index.
	 * 
	 * objectType must be in range 0 to 5; types 1, 4 and 5 are not supported.
	 * 
	 * @param objectType   - integer number to represent object type.
	 * @param index        - zero based integer number to represent object index.
	 * 
	 * @return The page object, or <code>null</code> if the index is out of range.
	 * 
	 * @throws PDFException
	 */
	public PageObject getObject(int objectType, int index) throws PDFException {
		if (0L == handle || null == page || 0 == page.getHandle()) {
			throw new PDFException(9999);
		}
		if (objectType < 0 || objectType > 5) {
			throw new PDFException(-9);
		}
		if (objectType == 1 || objectType == 4
				|| objectType == 5) {
			throw new PDFException(-16);
		}

		Long outObject = new Long((long) 0);
		int inerror = Na_getObject(page.getHandle(), handle, objectType, index, outObject);
		// -14 is not an error here. It marks an index past the end and becomes a null return
		// instead of an exception.
		if (0 != inerror && -14 != inerror) {
			throw new PDFException(inerror);
		}
		if (-14 == inerror) {
			return null;
		}
		// The handle comes back through the boxed Long and is resolved to a typed wrapper. A zero
		// handle here throws -9.
		return create(outObject);
	}

	/**
	 * Insert a page object to the page.
	 * 
	 * objectType must be in range 0 to 5; types 1, 4 and 5 are not supported.
	 * 
	 * @param objectType - integer number to represent object type.
	 * @param index      - zero based integer number to represent object index
	 * @param pageObject - the page object to be inserted.
	 * 
	 * @throws PDFException
	 */
	public void insertObject(int objectType, int index, PageObject pageObject) throws PDFException {
		if (0L == this.handle || null == page || 0 == page.getHandle()) {
			throw new PDFException(9999);
		}
		// A wrapper whose native handle is zero counts as a bad argument, the same as a null
		// object.
		if (objectType < 0 || objectType > 5 || pageObject == null
				|| pageObject.getHandle() == 0) {
			throw new PDFException(-9);
		}
		if (objectType == 1 || objectType == 4
				|| objectType == 5) {
			throw new PDFException(-16);
		}
		int inerror = Na_insertObject(page.getHandle(), handle, objectType, index, pageObject.getHandle());
		if (0 != inerror) {
			throw new PDFException(inerror);
		}
	}

	/**
	 * Regenerate page contents after modifying page objects.
	 * 
	 * @throws PDFException
	 */
	public void generateContents() throws PDFException {
		// Call this after inserting or changing objects; the object edits alone do not rewrite the
		// page content.
		if (0L == this.handle || null == page || 0 == page.getHandle()) {
			throw new PDFException(9999);
		}

		int inerror = Na_generateContents(page.getHandle(), handle);
		if (0 != inerror) {
			throw new PDFException(inerror);
		}
	}

	protected native int Na_countObjects(long page, long handle, int objectType, Integer count);
	protected native int Na_getObject(long page, long handle, int objectType, int index, Long pageObject);
	protected native int Na_insertObject(long page, long handle, int objectType, int index, long pageObject);
	protected native int Na_generateContents(long page, long handle);
	protected native int Na_getType(long page, long pageObjectHandle, Integer inerror);
}
