package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window placed next to an anchor view. Subclasses measure their content against the
 * anchor's place on screen and give the position with setWidgetSpecs: a y alone keeps the popup
 * centred horizontally (moved by computeXOffset), x and y place it exactly.
 */
public abstract class AnchoredPopup extends PopupWindow
{
	private final Context _context;
	/** The view the popup was last shown for. */
	protected View _anchoredView;
	private boolean _hasX;
	private int _x;
	private int _y;

	public AnchoredPopup(Context context)
	{
		super(context);
		_context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public Context getContext()
	{
		return _context;
	}

	/**
	 * Horizontal offset added to the position set by onMeasureAndLayout.
	 */
	protected abstract int computeXOffset(Rect anchorRect, View anchor, View contentView);

	/**
	 * Measures the content for the anchor's rectangle on screen and calls setWidgetSpecs.
	 */
	protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

	protected void setWidgetSpecs(int y)
	{
		_hasX = false;
		_y = y;
	}

	protected void setWidgetSpecs(int x, int y)
	{
		_hasX = true;
		_x = x;
		_y = y;
	}

	private static Rect anchorRect(View anchor)
	{
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
	}

	public void show(View anchor)
	{
		_anchoredView = anchor;
		Rect rect = anchorRect(anchor);
		View content = getContentView();
		onMeasureAndLayout(rect, content);
		int xOffset = computeXOffset(rect, anchor, content);
		if (_hasX)
		{
			showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, _x + xOffset, _y);
		}
		else
		{
			showAtLocation(anchor, Gravity.CENTER_HORIZONTAL | Gravity.TOP, xOffset, _y);
		}
	}

	/**
	 * Places the shown popup again for the anchor, moved by the given offsets.
	 */
	@Override
	public void update(View anchor, int xOff, int yOff)
	{
		if (!isShowing())
		{
			return;
		}
		Rect rect = anchorRect(anchor);
		View content = getContentView();
		onMeasureAndLayout(rect, content);
		int x = computeXOffset(rect, anchor, content) + (_hasX ? _x : 0);
		update(x + Math.max(xOff, 0), _y + Math.max(yOff, 0), -1, -1);
	}
}
