/*
 * Shared position, size and scale fields for overlay drawing items.
 */
package app.overlay;

import android.graphics.Rect;

public abstract class LayoutItem {
	public float x, y, width, height, scale;
	protected Rect bounds = new Rect();

}
