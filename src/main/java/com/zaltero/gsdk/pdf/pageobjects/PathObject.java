package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFPath;

/**
 * Path object class. This class represents a path page object.
 * 
 * {@link com.zaltero.gsdk.pdf.pageobjects.PathObject} class is one of the page object types,
 * general operations are defined in {@link com.zaltero.gsdk.pdf.pageobjects.PageObject} class.
 * 
 */
public class PathObject extends PageObject {
	public static final int FILLMODE_NONE = 0;
	public static final int FILLMODE_ALTERNATE = 1;
	public static final int FILLMODE_WINDING = 2;
	
	/**
	 * Only create and PageObjects build instances, so each handle is tied to the page it came
	 * from.
	 */
	protected PathObject(PDFPage page, long handle) {
		super(page, handle);
	}

	/**
	 * Create a path object for the page.
	 * 
	 * @param page - PDF page.
	 * @return A {@link com.zaltero.gsdk.pdf.pageobjects.PathObject} instance.
	 * 
	 * @throws PDFException
	 */
	public static PathObject create(PDFPage page) throws PDFException {
		if (null == page || 0 == page.getHandle()) {
			throw new PDFException(-9);
		}
		Long handle = new Long(0);
		// The new native handle is returned through the boxed Long. The Java wrapper is built only
		// when the error code is 0.
		int inerror = Na_create(page.getHandle(), handle);
		if (0 != inerror) {
			throw new PDFException(inerror);
		}
		return new PathObject(page, handle);
	}

	/**
	 * Set path data.
	 * 
	 * @param path - PDF path data. See {@link com.zaltero.gsdk.pdf.PDFPath}.
	 * 
	 * @throws PDFException
	 */
	public void setPathData(PDFPath path) throws PDFException {
		// A missing page gives 9999 (no usable state). A missing path gives -9 (bad argument).
		if (null == page|| 0 == page.getHandle()) {
			throw new PDFException(9999);
		}
		
		if (null == path|| 0 == path.getHandle()) {
			throw new PDFException(-9);
		}
		int inerror = Na_setPathData(page.getHandle(), handle, path.getHandle());
		if (0 != inerror) {
			throw new PDFException(inerror);
		}
	}

	/**
	 * Set the color filling mode.
	 * 
	 * @param fillMode    - An integer value represents the filling mode.
	 * 
	 * @throws PDFException
	 */
	public void setFillMode(int fillMode) throws PDFException {
		if (null == page|| 0 == page.getHandle()) {
			throw new PDFException(9999);
		}
		// Only NONE (0) through WINDING (2) are accepted; for example 3 or -1 throws -9.
		if (fillMode < FILLMODE_NONE || fillMode > FILLMODE_WINDING) {
			throw new PDFException(-9);
		}
		
		int inerror = Na_setFillMode(page.getHandle(), handle, fillMode);
		if (0 != inerror) {
			throw new PDFException(inerror);
		}
	}

	/**
	 * Set the stroking state.
	 * 
	 * @param strokeState - whether the path is stroked.
	 * @throws PDFException
	 */
	public void setStrokeState(boolean strokeState) throws PDFException {
		if (null == page || 0 == page.getHandle()) {
			throw new PDFException(9999);
		}
		int inerror = Na_setStrokeState(page.getHandle(), handle, strokeState);
		if (0 != inerror) {
			throw new PDFException(inerror);
		}
	}

	/**
	 * Get the page object type.
	 * 
	 * @return An integer value represents the page object type, 2 for path objects.
	 */
	@Override
	public int getType() {
		// Fixed value that needs no native call.
		return 2;
	}
	
	protected native static int Na_create(long page, Long handle);
	protected native int Na_setPathData(long page, long handle, long path);
	protected native int Na_setFillMode(long page,long handle, int fillMode);
	protected native int Na_setStrokeState(long page, long handle, boolean strokeState);
}
