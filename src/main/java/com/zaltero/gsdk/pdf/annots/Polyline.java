package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/**
 * Polyline annotation represents a polyline. A few new attributes are added for
 * Polyline annotation based on the {@link Markup} annotation. PolyLine is a
 * series of line, connecting two or more vertices.
 */
public class Polyline extends Markup {
	/**
	 * Constructor, for internal usage only.
	 * 
	 * @param handle
	 *            The handle of the Polyline annotation.
	 */
	protected Polyline(long handle) {
		super(handle);
	}

	/**
	 * Retrieves the fill color of the polyline annotation.
	 * 
	 * @return The fill color of the polyline annotation.
	 */
	public long getFillColor() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		Long color = new Long(0);
		// The true flag asks the shared color call for the fill color. Status -14 does not throw,
		// and the boxed value is returned, 0 unless the native side set it.
		int error = Na_getColor(mAnnotHandle, true, color);
		if (error != 0 && error != -14)
			throw new PDFException(error);

		return color;
	}

	/**
	 * Get the line ending styles. If there is only one style, <code>retValue[1]
	 * </code> is null.
	 * 
	 * @return An array of string within 2 strings, corresponding to the ending
	 *         styles of the polyline annotation.
	 */
	public String[] getLineEndingStyles() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		Integer e = new Integer(0);
		String[] styles = Na_getLineEndingStyles(mAnnotHandle, e);
		if (e.intValue() != 0 && e.intValue() != -14)
			throw new PDFException(e);
		// Status -14 means no ending styles are stored, and null is returned instead of the
		// two-element array.
		if (e.intValue() == -14)
			return null;

		return styles;
	}

	/**
	 * Set the line ending style. Neither style may be null or blank.
	 * 
	 * @param startStyle
	 *            The start line ending style of the polyline annotation.
	 * @param endStyle
	 *            The end line ending style.
	 */
	public void setLineEndingStyle(String startStyle, String endStyle)
			throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// Both styles must be non-blank. Any text is forwarded, so names other than the
		// LINEENDINGSTYLE_ constants reach the native side unchecked.
		if (startStyle == null || startStyle.trim().length() == 0
				|| endStyle == null || endStyle.trim().length() == 0)
			throw new PDFException(-9);

		int error = Na_setLineEndingStyles(mAnnotHandle, startStyle, endStyle);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Retrieves the vertices of this polyline annotation.
	 * 
	 * @return An array of all PointF vertices of this polyline annotation.
	 */
	public PointF[] getVertices() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		Integer e = new Integer(0);
		float[] tmpPoints = Na_getVertices(mAnnotHandle, e);
		if (e.intValue() != 0 && e.intValue() != -14)
			throw new PDFException(e);

		// The flat float array is read in x and y pairs, so 4 floats give 2 points; an even length
		// is assumed by the i + 1 read.
		PointF[] points = new PointF[tmpPoints.length / 2];
		for (int i = 0; i < tmpPoints.length; i = i + 2) {
			points[i / 2] = new PointF(tmpPoints[i], tmpPoints[i + 1]);
		}

		return points;
	}

	/**
	 * Set the vertices of this polyline annotation. Its count should be larger
	 * than zero.
	 * 
	 * @param vertices
	 *            An array of the PointF vertices.
	 */
	public void setVertices(PointF[] vertices) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		if (null == vertices || vertices.length <= 0)
			throw new PDFException(-9);

		// Points are flattened x first, then y, giving an array twice the length of the input, the
		// same layout getVertices expects.
		float[] tmpPoints = new float[vertices.length * 2];
		for (int i = 0; i < vertices.length * 2; i++) {
			if (i % 2 == 0)
				tmpPoints[i] = vertices[i / 2].x;
			else
				tmpPoints[i] = vertices[i / 2].y;
		}

		int error = Na_setVertices(mAnnotHandle, tmpPoints);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Set the fill color of this polyline annotation. The <b>color</b> must not
	 * be less than zero.
	 * 
	 * @param color
	 *            The value of the fill color.
	 */
	public void setFillColor(long color) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		if (0 > color)
			throw new PDFException(-9);

		// The true flag targets the fill color of the shared color setter; negative colors were
		// already rejected above.
		int error = Na_setColor(mAnnotHandle, true, color);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Re-calculate and reset the appearance of this polyline annotation, The
	 * appearance will be changed.
	 */
	public void resetAppearance() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// This rebuilds the drawn appearance from the current properties; changes to vertices,
		// color or ending styles show only after it runs.
		int error = Na_resetAppearance(mAnnotHandle);
		if (error != 0)
			throw new PDFException(error);
	}
}
