package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Point;

/**
 * Gets a selected point and whether it is activated.
 */
public interface PointSelectionListener
{
	/**
	 * Called when a point is selected.
	 */
	public void onPointSelected(Point point, boolean isActivated);
}
