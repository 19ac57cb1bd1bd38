package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * Each optional content group in a document is represented by an instance of this class.
 * 
 **/
public class Layer {

	private long handle = 0;

	/**
	 * Constructor.
	 * 
	 * @param handle
	 *            The layer handle.
	 * 
	 **/
	private Layer(long handle) {
		// Instances are built only through reflection elsewhere, since this constructor is
		// private.
		this.handle = handle;
	}

	/**
	 * Get the layer handle.
	 * 
	 * @return the layer handle.
	 * 
	 **/
	public long getHandle() {
		return handle;
	}

	/**
	 * Get the text string representing the name of the optional content group.
	 * 
	 * @return the text string representing the name of the optional content group.
	 * 
	 * @throws PDFException
	 *             If this method fails, it throws a {@link PDFException} with the error code.
	 * 
	 **/
	public String getName() throws PDFException {
		// A zero handle means the layer was never bound, so no native call is made.
		if (handle == 0)
			throw new PDFException(9999);

		// Passed to the native call as its error slot; zero means success and the returned name is
		// used as is.
		Integer errorCode = new Integer(0);
		String rt = Na_getName(handle, errorCode);
		if (errorCode != 0) {
			throw new PDFException(errorCode);
		}
		return rt;
	}

	/**
	 * Test if the optional content group is included in the optional content membership dictionary of a given page.
	 * 
	 * @param page
	 *            The page.
	 * @return <b>true</b> if the optional content group is included in the optional content membership dictionary of
	 *         the page, otherwise <b>false</b>.
	 * 
	 * @throws PDFException
	 *             	If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *  			<li> 9999 : means that the layer object is not initialized properly.</li>
	 *  			<li> -9 : means that the input parameter page is invalid.</li>
	 *  			</ul>
	 */
	public boolean isInPage(PDFPage page) throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);

		// A page with a zero handle counts as invalid input, like a null page, and yields -9.
		if (page == null || page.getHandle() == 0)
			throw new PDFException(-9);

		// Used as the out slot for the result; its initial false is what is returned if the native
		// side leaves it unset.
		Boolean succeed = new Boolean(false);
		int errcode = Na_isInPage(handle, page.getHandle(), succeed);
		if (errcode != 0) {
			throw new PDFException(errcode);
		}
		return succeed;

	}

	/**
	 * Test if the optional content group contains an intent identifier.
	 * 
	 * @param intent
	 *            An intent identifier to be tested.
	 * @return <b>true</b> if the optional content group has the specified intent otherwise <b>false</b>
	 * @throws PDFException
	 *             	If this method fails, it throws a {@link PDFException} with the error code.<br>
	 *             <ul>
	 *  			<li> 9999 : means that the layer object is not initialized properly.</li>
	 *  			<li> -9 : means that the parameter --intent is invalid.</li>
	 *  			</ul>
	 */
	public boolean hasIntent(String intent) throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);

		// A blank or whitespace-only intent is rejected with -9, the same as null.
		if (intent == null || intent.trim().length() == 0)
			throw new PDFException(-9);

		Boolean succeed = new Boolean(false);
		int errcode = Na_hasIntent(handle, intent, succeed);
		if (errcode != 0) {
			throw new PDFException(errcode);
		}
		return succeed;

	}

	private native int Na_isInPage(long layerHandle, long pageHandle, Boolean succeed);

	private native int Na_hasIntent(long layerHandle, String intent, Boolean succeed);

	private native String Na_getName(long handle, Integer errorCode);

}
