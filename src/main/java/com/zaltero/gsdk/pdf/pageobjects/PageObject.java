package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

import java.lang.reflect.Constructor;

/**
 * Base of objects placed on a page; the getType values come from TYPE_TEXT to TYPE_FORMXOBJECT,
 * and TYPE_ALL (0) names no single kind.
 */
public abstract class PageObject {
	/**
	 * all page object
	 */
	public static final int TYPE_ALL = 0;
	
	/**
	 * text page object
	 */
	public static final int TYPE_TEXT = 1;

	/**
	 * path page object
	 */
	public static final int TYPE_PATH = 2;
	
	/**
	 * image page object
	 */
	public static final int TYPE_IMAGE = 3;
	
	/**
	 * shading page object
	 */
	public static final int TYPE_SHADING = 4;
	
	/**
	 * Form X Object
	 */
	public static final int TYPE_FORMXOBJECT = 5;

	/**
	 * Zero marks an unbound or released object; every method checks it, together with the page.
	 */
	protected long handle = 0;

	/**
	 * which the object belongs to.
	 */
	protected PDFPage page = null;

	protected PageObject(PDFPage page, long handle) {
		this.page = page;
		this.handle = handle;
	}

	/**
	 * @return the object handle.
	 */
	public long getHandle() {
		return handle;
	}

	public abstract int getType();

	/**
	 * set object graphic coordinate transform matrix.
	 *
	 * @param matrix see {@link Matrix}.
	 * @throws PDFException if the object is not initialized, the matrix is null or setting fails.
	 */
	public void setMatrix(Matrix matrix) throws PDFException {
	    // 9999 covers a zero object handle, no page, and a page with a zero handle.
	    if (handle == 0 || page == null || page.getHandle() == 0) {
            throw new PDFException(9999);
        }
        if (matrix == null) {
            throw new PDFException(-9);
        }

		int errCode = Na_setMatrix(page.getHandle(), handle, matrix);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	protected native int Na_setMatrix(long pageHandle, long objHandle, Matrix matrix);

	/**
	 * set fill color for PageObject.
	 * @param color the fill color.
	 * @throws PDFException if the object is not initialized or setting fails.
	 */
	public void setFillColor(long color) throws PDFException {
	    if (handle == 0 || page == null || page.getHandle() == 0) {
            throw new PDFException(9999);
        }
		
		// The boolean picks the target: false sets the fill color, and setStrokeColor passes true.
		int errCode = Na_setColor(page.getHandle(), handle, false, color);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * set stroke color for PageObject.
	 * 
	 * @param color the stroke color.
	 * @throws PDFException if the object is not initialized or setting fails.
	 */
	public void setStrokeColor(long color) throws PDFException {
	    if (handle == 0 || page == null || page.getHandle() == 0) {
            throw new PDFException(9999);
        }
		
		int errCode = Na_setColor(page.getHandle(), handle, true, color);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	protected native int Na_setColor(long pageHandle, long objHandle, boolean stroke, long color);
	
	private MarkedContent createMarkedContent(PDFPage page, long mcHandle) throws Exception {
		Class<?>[] paramTypes = { PDFPage.class, Long.TYPE };
		Constructor<MarkedContent> constructor = MarkedContent.class
				.getDeclaredConstructor(paramTypes);
		// MarkedContent's constructor is private; reflection builds it from the native handle.
		constructor.setAccessible(true);
		MarkedContent obj = constructor.newInstance(new Object[] { page,
				mcHandle });
		constructor.setAccessible(false);
		return obj;
	}
	
	/**
	 * gets the content of PageObject's Marked Content;
	 * 
	 * @return MarkedContent, or null if it cannot be created.
	 * @throws PDFException if the object is not initialized or the lookup fails.
	 */
	public MarkedContent getMarkedContent() throws PDFException {
	    if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}
	    
	    // Shadows the field; the object's own handle is read as this.handle in the call.
	    Long handle = new Long(0);
	    int errCode = Na_getMarkedContent(page.getHandle(), this.handle, handle);
	    if (errCode != 0) {
			throw new PDFException(errCode);
		}
	    
	    MarkedContent content = null;
	    // Reflection failures are printed and turned into a null result, not an exception.
	    try {
			content = createMarkedContent(page, handle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return content;
	}
	
	protected native int Na_getMarkedContent(long pageHandle, long objHandle, Long mcHandle);

	/**
	 * Releases this object.
	 */
	public void release() throws PDFException {
        if (handle == 0 || page == null || page.getHandle() == 0) {
            throw new PDFException(9999);
        }

        // Both fields are cleared only after native success, so later calls throw 9999 and a
        // failed release can be retried.
        int errCode = Na_release(page.getHandle(), handle);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        handle = 0;
        page = null;
	}

	protected native int Na_release(long pageHandle, long objHandle);
}
