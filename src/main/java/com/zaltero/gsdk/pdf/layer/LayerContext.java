package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * This class represents the layer context of a document, which holds the visibility state of its layers.
 *
 **/
public class LayerContext {

	/**
	 * The view state usage type.
	 */
	public static final int   USAGETYPE_VIEW   = 0;

	/**
	 * The design state usage type.
	 */
	public static final int   USAGETYPE_DESIGN = 1;

	/**
	 * The print state usage type.
	 */
	public static final int   USAGETYPE_PRINT  = 2;

	/**
	 * The export state usage type.
	 */
	public static final int   USAGETYPE_EXPORT = 3;

	/**
	 * Zero marks an unbound or released context; every method checks it first.
	 */
	private long              handle           = 0;

	/**
	 * See {@link PDFDocument}.
	 */
	private PDFDocument       pdfDocument      = null;

	/**
	 * Initialize object. This method should not be called by user.
	 * 
	 * @param handle
	 *            The internal layer context handle at lower level.
	 * @param document
	 *            The document the layer context belong to.
	 **/
	private LayerContext(long handle, PDFDocument document) {
		// The document reference is kept only so getDocument can return it; release drops it.
		this.handle = handle;
		pdfDocument = document;
	}

	/**
	 * 
	 * @return The internal layer context handle at lower level.
	 */
	public long getHandle() {
		return handle;
	}

	/**
	 * Releases the layer context.
	 * 
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.
	 **/
	public void release() throws PDFException {
		// Releasing twice throws 9999 on the second call, because the first call zeroes the
		// handle.
		if (handle == 0)
			throw new PDFException(9999);
		int errcode = Na_release(handle);
		if (errcode != 0) {
			throw new PDFException(errcode);
		}
		// The fields are cleared only after native success; on failure the handle stays usable, so
		// release can be retried.
		handle = 0;
		pdfDocument = null;
	}

	/**
	 * Get the document reference with the specified layer context.
	 * 
	 * @return Return the document reference.
	 * 
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *             <li>9999 : means that the object is not
	 *             initialized properly.</li>
	 *             </ul>
	 */
	public PDFDocument getDocument() throws PDFException {
		// After release this throws instead of returning the dropped document.
		if (handle == 0)
			throw new PDFException(9999);
		return pdfDocument;

	}

	/**
	 * Get the usage type with the specified layer context.
	 * 
	 * @return Return the usage type. This can be
	 * <table>
	 * <tr>
	 * <td>USAGETYPE_PRINT</td>
	 * <td>The print state usage type.</td>
	 * </tr>
	 * <tr>
	 * <td>USAGETYPE_VIEW </td>
	 * <td>The view state usage type.</td>
	 * </tr>
	 * <tr>
	 * <td>USAGETYPE_DESIGN</td>
	 * <td>The design state usage type.</td>
	 * </tr>
	 * <tr>
	 * <td>USAGETYPE_EXPORT</td>
	 * <td>The export state usage type.</td>
	 * </tr>
	 * </table>
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *             <li>9999 : means that the object is not
	 *             initialized properly.</li>
	 *             </ul>
	 */
	public int getUsageType() throws PDFException {
		// Expected to return one of the USAGETYPE constants, 0 to 3.
		if (handle == 0)
			throw new PDFException(9999);

		// Starts at -1, outside the USAGETYPE range, so an unset value cannot pass for
		// USAGETYPE_VIEW.
		Integer usageType = new Integer(-1);

		int errcode = Na_getUsageType(handle, usageType);
		if (errcode != 0) {
			throw new PDFException(errcode);
		}
		return usageType;

	}

	/**
	 * Reset the specified layer context.
	 * 
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *             <li>9999 : means that the object is not
	 *             initialized properly.</li>
	 *             </ul>
	 */
	public void reset() throws PDFException {
		// Failures surface as PDFException with the native code, and the handle is kept.
		if (handle == 0)
			throw new PDFException(9999);
		int errcode = Na_reset(handle);
		if (errcode != 0) {
			throw new PDFException(errcode);
		}
	}

	/**
	 * A method to check whether the layer and its' children are visible.
	 * 
	 * @param layer
	 *            A layer which is a node of layer tree.
	 * @return <b>true</b> if the layer and its' children are visible, otherwise
	 *         <b>false</b>.
	 * 
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *             <li>9999 : means that the layer context is not initialized
	 *             properly.</li>
	 *             <li>-9 : means that input param layer is invalid.</li>
	 *             </ul>
	 * 
	 */
	public boolean isVisible(Layer layer) throws PDFException {
		// Checks the context before the layer, so an unbound context reports 9999 even when the
		// layer is also invalid.
		if (handle == 0)
			throw new PDFException(9999);

		// A layer with a zero handle is refused with -9 rather than passed to native code.
		if (layer == null || layer.getHandle() == 0)
			throw new PDFException(-9);

		Boolean visible = new Boolean(false);

		int errcode = Na_isVisible(handle, layer.getHandle(), visible);
		if (errcode != 0) {
			throw new PDFException(errcode);
		}

		return visible;
	}

	/**
	 * A method to change the layer's visibility, which the layer and its' children will be affected.
	 * 
	 * @param layer
	 *            A layer which is a node of layer tree.
	 * @param visible
	 *            <b>true</b> indicates that the layer and its' children should be visible, otherwise
	 *            <b>false</b>.
	 * 
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *             <li>9999 : means that the layer context is not initialized
	 *             properly.</li>
	 *             <li>-9 : means that input param layer is invalid.</li>
	 *             </ul>
	 */
	public void setVisible(Layer layer, boolean visible) throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);

		// Validated the same way as isVisible; the change also applies to the layer's children.
		if (layer == null || layer.getHandle() == 0)
			throw new PDFException(-9);

		int errcode = Na_setVisible(handle, layer.getHandle(), visible);
		if (errcode != 0) {
			throw new PDFException(errcode);
		}
	}

	private native int Na_isVisible(long handle, long layerHandle, Boolean visible);

	private native int Na_getUsageType(long handle, Integer usageType);

	private native int Na_setVisible(long handle, long layerHandle, boolean visible);

	private native int Na_release(long handle);

	private native int Na_reset(long handle);
}
