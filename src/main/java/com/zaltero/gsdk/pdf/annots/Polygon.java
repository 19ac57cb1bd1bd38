package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/**
 * Polygon annotation represents a polygon. A few new attributes are added for
 * Polygon annotation based on {@link Markup} annotation. Polygon is a polygon
 * shape, with two or more vertices.
 */
public class Polygon extends Markup {
	/**
	 * Constructor, for internal usage only.
	 * 
	 * @param handle
	 *            The handle of the Polygon annotation.
	 */
	protected Polygon(long handle) {
		super(handle);
	}

	/**
	 * Retrieves the fill color of this polygon annotation.
	 * 
	 * @return The fill color of this polygon annotation.
	 */
	public long getFillColor() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		Long color = new Long(0);
		// The true flag selects the fill color rather than the border color from the shared color
		// call. On status -14 the boxed value is returned as it stands, 0 unless the native side
		// wrote to it.
		int error = Na_getColor(mAnnotHandle, true, color);
		if (error != 0 && error != -14)
			throw new PDFException(error);

		return color;
	}

	/**
	 * Set the fill color of this polygon annotation. The <b>color</b> must not
	 * be less than zero.
	 * 
	 * @param color
	 *            The value of the color.
	 */
	public void setFillColor(long color) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// Negative values are refused; all other long values are passed to the native side without
		// further range checks.
		if (0 > color)
			throw new PDFException(-9);

		int error = Na_setColor(mAnnotHandle, true, color);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Retrieves the vertices of this polygon annotation.
	 * 
	 * @return An array of all PointF vertices of this polygon annotation. If
	 *         the return value is invalid, an exception will be thrown out.
	 */
	public PointF[] getVertices() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		Integer e = new Integer(0);
		float[] tmpPoints = Na_getVertices(mAnnotHandle, e);
		if (e.intValue() != 0 && e.intValue() != -14)
			throw new PDFException(e);

		// The native side returns x and y pairs laid out flat, so 6 floats [x0,y0,x1,y1,x2,y2]
		// become 3 points. The loop reads index i + 1, which assumes an even length.
		PointF[] points = new PointF[tmpPoints.length / 2];
		for (int i = 0; i < tmpPoints.length; i = i + 2) {
			points[i / 2] = new PointF(tmpPoints[i], tmpPoints[i + 1]);
		}

		return points;
	}

	/**
	 * Set the vertices of this polygon annotation. Its count should be larger
	 * than zero.
	 * 
	 * @param vertices
	 *            An array of the PointF vertices.
	 */
	public void setVertices(PointF[] vertices) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// Only null or empty input is refused; a single vertex passes this check even though the
		// class comment speaks of two or more.
		if (null == vertices || vertices.length <= 0)
			throw new PDFException(-9);

		// Each point is flattened into two slots in x-then-y order, so 2 points give a 4-float
		// array, the same layout getVertices reads back.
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
	 * Re-calculate and reset the appearance of this polygon annotation, the
	 * appearance will be changed.
	 */
	public void resetAppearance() throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(9999);

		// The appearance is rebuilt from the current properties, so call this after changing color
		// or vertices for the change to be drawn.
		int error = Na_resetAppearance(mAnnotHandle);
		if (error != 0)
			throw new PDFException(error);
	}
}
