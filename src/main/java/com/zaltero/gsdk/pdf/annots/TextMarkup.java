package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * A class implement {@link Annot} interface.
 * <p>This represents a mark-up annotation that affects the document's text by highlighting, underlining, strking out an
 * 	  indicated portion of the text.
 * <p>The annotations are represented on a display using different appearances.
 */
public class TextMarkup extends Markup {
	/**
	 * <p>Constructor.</p>
	 * @param handle A value returned by native layer indicating this object.
	 */
	protected TextMarkup(long handle) {
		super(handle);
	}
	
	/**
	 * Gets the coordinates of a quadrilateral(QuadPoints) denoted by four points.
	 * @return A QuadpointsF array.
	 * 
	 * @exception PDFException e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrFormat}, {@link Global#e_ErrUnsupported}...
	 */
	public Annot.QuadpointsF[] getQuadPoints() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		// The native call returns the array and reports its status through this boxed value.
		Integer errCode = new Integer(0);
		Annot.QuadpointsF[] qps;
		qps = Na_getQuadPoints(mAnnotHandle, errCode);
		
		// On -14 the array is passed through unchanged, which may be null.
		if (errCode == 0 || errCode == -14)
			return qps;
		else
			throw new PDFException(errCode);
	}
	
	/**
	 * Sets the coordinates of a quadrilateral(QuadPoints) denoted by four points.
	 * @param quadPoints A {@link Annot.QuadpointsF} array.
	 * 
	 * @exception PDFException
	 * e.code: {@link Global#e_ErrHandle}, {@link Global#e_ErrParam}, {@link Global#e_ErrUnsupported}...
	 */
	public void setQuadPoints(Annot.QuadpointsF[] quadPoints) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		// Empty input is rejected, so at least one quadrilateral is always sent.
		if (quadPoints == null || quadPoints.length == 0)
			throw new PDFException(-9);
		
		for (int i = 0; i < quadPoints.length; i++){
			// Null elements are rejected here so that native code never receives a null entry.
			if(quadPoints[i] == null)
				throw new PDFException(-9);
		}
		
		int errCode = Na_setQuadPoints(mAnnotHandle, quadPoints);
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
		if(mAnnotHandle == 0)
			throw new PDFException(9999);
		int errorCode = Na_resetAppearance(mAnnotHandle);
		if (0 != errorCode)
			throw new PDFException(errorCode);
	}
}
