/*
 * Mutable bundle of highlight drawing settings: a normal and a selected colour as ARGB ints, a
 * line width, an alpha and an offset. Defaults are a light grey normal colour, a red selected
 * colour, width 1, alpha 0.4 and offset 0, and each setter replaces one of them.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;

public class HighlightStyle
{
	private Integer normalColor = Color.parseColor("#C3C3C3");
	private Integer selectedColor = Color.parseColor("#FF0000");
	private int lineWidth = 1;
	private float alpha = 0.4f;
	private float offset = 0;

	public HighlightStyle()
	{
	}

	public float getAlpha()
	{
		return alpha;
	}

	public Integer getSelectedColor()
	{
		return selectedColor;
	}

	public Integer getNormalColor()
	{
		return normalColor;
	}

	public float getOffset()
	{
		return offset;
	}

	public int getLineWidth()
	{
		return lineWidth;
	}

	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
	}

	public void setSelectedColor(Integer selectedColor)
	{
		this.selectedColor = selectedColor;
	}

	public void setNormalColor(Integer normalColor)
	{
		this.normalColor = normalColor;
	}

	public void setOffset(float offset)
	{
		this.offset = offset;
	}

	public void setLineWidth(int lineWidth)
	{
		this.lineWidth = lineWidth;
	}
}
