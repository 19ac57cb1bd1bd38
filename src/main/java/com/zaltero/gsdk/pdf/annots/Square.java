package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * A class implement {@link Annot} interface.
 * <p>This object represents an annotation that specifies a rectangle on the page of PDF.
 *    Its interior may be filled with a color set by {@link #setFillColor}.
 */
public class Square extends Markup {
	/**
	 * <p>Constructor.</p>
	 * @param handle A value returned by native layer indicating this object.
	 */
	protected Square(long handle){
		super(handle);
	}
	
	/**
	 * Get color to fill the annotation's interior area.
	 * @return The fill color in 0xargb format (32 bit length).
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public long getFillColor() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		Long color = new Long(0);
		// The true flag selects the fill color here, as opposed to the stroke color.
		int errCode = Na_getColor(mAnnotHandle, true, color);
		if (errCode == 0 || errCode == -14)
			return color;
		else
			throw new PDFException(errCode);
	}
	
	/**
	 * Set color to fill the annotation's interior area.
	 * @param color The fill color in 0xargb format (32 bit length).
	 *
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public void setFillColor(long color) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		int errCode = Na_setColor(mAnnotHandle, true, color);
		if (errCode != 0)
			throw new PDFException(errCode);
	}
	
	/**
	 * Gets the difference between the rectangle defined by "Rect" and the inner rectangle.
	 * @return A float array contains four floats, indicating the differences on the left, top, right, bottom respectively,
	 * 		   or null if there is no such margin.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public float[] getInnerRectMargin() throws PDFException {
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		
		float r[] = new float[4];
		int errCode = Na_getInnerRectMargin(mAnnotHandle, r);
		
		if (errCode == 0 || errCode == -14)
			return errCode != -14? r : null;
		else
			throw new PDFException(errCode);
	}
	
	/**
	 * Sets the difference between the rectangle defined by "Rect" and the inner rectangle.
	 * @param rect A float array contains four floats, indicating the differences on the left, top, right, bottom respectively. 
	 * 			   The value of each element in array is not smaller than 0.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public void setInnerRectMargin(float[] rect) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);
		
		// Exactly four values are required, in left, top, right, bottom order.
		if (null == rect || 4 != rect.length)
			throw new PDFException(-9);
		for (int i = 0; i < rect.length; i++) {
			// A negative margin would place the inner rectangle outside Rect, so it is rejected.
			// NaN passes this check, because NaN < 0 is false.
			if (rect[i] < 0)
				throw new PDFException(-9);
		}
		
		int errCode = Na_setInnerRectMargin(mAnnotHandle, rect);
		if(errCode != 0)
			throw new PDFException(errCode);
	}

	/**
	 * Resets the annotation's normal appearance from native Appearance of that annotation.
	 *
	 * @exception PDFException
	 * e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void resetAppearance() throws PDFException
	{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		int errorCode = Na_resetAppearance(mAnnotHandle);
		if (0 != errorCode)
			throw new PDFException(errorCode);
	}
}
