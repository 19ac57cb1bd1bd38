package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * {@link Circle} annotation object.
 */
public class Circle extends Markup {
	
	protected Circle(long handle) {
		super(handle);
	}

    /**
     * Get the filled color of the circle annotation.
     *
     * @return [long] the filled 24-bit color of the annotation defined as RRGGBB.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#INVALID_INSTANCE}
     */
    public long getFillColor() throws PDFException{
        // Guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);

        // The fill color defaults to 0 when the native call returns -14, so no fill reads the same
        // as black.
        Long ret = new Long(0x00);
        // true selects the fill color from the same native call that Annot.getBorderColor uses
        // with false.
        int err = Na_getColor(mAnnotHandle, true, ret);
        if(err != 0 && err != -14)
            throw new PDFException(err);

        return ret.longValue();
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

        float[] ret = new float[4];
        int err = Na_getInnerRectMargin(mAnnotHandle, ret);
        if(err != 0 && err != -14)
            throw new PDFException(err);
        // -14 means no inner margin is present, so null is returned.
        if (err == -14)
            return null;

        return ret;
    }

    /**
     * Set the filled color of the circle annotation.
     *
     * @param fill_color [in] the filled 24-bit color of the annotation defined as RRGGBB.
     * @throws PDFException An exception with one of the values will be thrown: <br>
     * {@link PDFException#PARAM_INVALID} <br>
     * {@link PDFException#INVALID_INSTANCE}
     */
    public void setFillColor(long fill_color) throws PDFException{
        // Guard: 9999 for a detached handle.
        if(mAnnotHandle == 0)
            throw new PDFException(9999);
        // Negative colors are rejected with -9. Values of zero and above go to the native call as
        // they are.
        if (fill_color < 0)
            throw new PDFException(-9);

        int err = Na_setColor(mAnnotHandle, true, fill_color);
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
        // Same rules as Caret: exactly four entries (Top, Right, Bottom, Left), each zero or more.
        if(margin == null || margin.length != 4)
            throw new PDFException(-9);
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

        // Any nonzero native code throws.
        int err = Na_resetAppearance(mAnnotHandle);
        if(err != 0)
            throw new PDFException(err);
    }

}
