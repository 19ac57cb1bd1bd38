package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * Caret annotation.
 */
public class Caret extends Markup {
	protected Caret(long handle) {
		super(handle);
	}

    /**
     * Get the inner rectangle margin specified for the annotation bounding box.
     *
     * Note: Inner margin Array of four {@code float} numbers giving the innermost rectangle for text, defined as an offset from the outer bounding box edges, that is, it is the inside margins of the annotaiton. The margin is listed in the following order: [Top, Right, Bottom, Left]. (fir more information, please refer to section 12.5.6.11 in the PDF standards.) <br>
     * For annotations with appearance streams, iRT can be overridden using the AP stream's BBox entry.
     *
     * @return [float []] The inner rectangle margin, or {@code null} if it is not present.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
	public float[] getInnerRectMargin() throws PDFException{
		// Guard: 9999 for a detached handle.
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		// The native call fills four floats: Top, Right, Bottom, Left.
		float[] data = new float[4];
		int err = Na_getInnerRectMargin(mAnnotHandle, data);
		if(err != 0 && err != -14)
			throw new PDFException(err);
        // -14 means no inner margin is present, and null is returned instead of four zeros.
        if (err == -14) {
            return null;
        }
	    return data;
	}

    /**
     * Get the symbol used for the annotation. The PDF format (Section 12.5.6.11 Caret Annotations; Adobe supplement to the ISO 32000 (Caret Annotation Dictionary)) defines two symbols: P: a new paragraph (default), and None: no symbol.
     *
     * @return [String] The symbol used for the annotation.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
	public String getSymbol() throws PDFException{
		// Guard: 9999 for a detached handle.
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		Integer err = new Integer(0);
		// On -14 the string from the native call is returned without an error.
		String ret = Na_getSymbol(mAnnotHandle, err);
		if(err != 0 && err != -14)
			throw new PDFException(err);
		return ret;
	}

    /**
     * Set the symbol used for the annotation. The PDF format (Section 12.5.6.11 Caret Annotations; Adobe supplement to the ISO 32000 (Caret Annotation Dictionary)) defines two symbols: P: a new paragraph (default), and None: no symbol.
     *
     * @param symbol [in] The symbol used for the annotation.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     * {@link PDFException#FILE_BROKEN}
     */
	public void setSymbol(String symbol) throws PDFException{
		// Guard: 9999 for a detached handle.
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		// A null symbol is rejected with -9. No other check is made on the value here.
		if(symbol == null)
			throw new PDFException(-9);
		int err = Na_setSymbol(mAnnotHandle, symbol);
		if(err != 0)
			throw new PDFException(err);
	}

    /**
     * Set the inner rectangle margin specified for the annotation bounding box.
     *
     * Note: Inner margin Array of four {@code float} numbers giving the innermost rectangle for text, defined as an offset from the outer bounding box edges, that is, it is the inside margins of the annotaiton. The margin is listed in the following order: [Top, Right, Bottom, Left]. (fir more information, please refer to section 12.5.6.11 in the PDF standards.) <br>
     * For annotations with appearance streams, iRT can be overridden using the AP stream's BBox entry. <br>
     * 		
     * @param margin [in] the inner rectangle margin specified for the annotation bounding box.
     * 
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#FILE_BROKEN}	
     */
	public void setInnerRectMargin(float[] margin) throws PDFException{
		// Guard: 9999 for a detached handle.
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		// Exactly four entries are required, one per side.
		if(margin == null || margin.length != 4)
			throw new PDFException(-9);
		// Every side must be zero or more. For example, {0, 2, 0, 2} passes, while {0, -1, 0, 0}
		// is rejected with -9 before the native call.
		for(int i = 0; i < margin.length; i++)
			if(margin[i] < 0)
				throw new PDFException(-9);
		int err = Na_setInnerRectMargin(mAnnotHandle, margin);
		if(err != 0)
			throw new PDFException(err);
	}

    /**
     * Reset the normal appearance of the annot and creat an normal AP if does not exists.
     *
     * @throws PDFException One of the following exceptions will be thrown:<br>
     * {@link PDFException#INVALID_INSTANCE} <br>
     * {@link PDFException#ERROR_HANDLE} <br>
     * {@link PDFException#FILE_BROKEN}
     */
    public void resetAppearance() throws PDFException{
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // Any nonzero native code throws, including -14.
        int err = Na_resetAppearance(mAnnotHandle);
        if(err != 0)
            throw new PDFException(err);
    }
	
	protected native String Na_getSymbol(long rcid, Integer err);
	protected native int Na_setSymbol(long rcid, String symbol);
}
