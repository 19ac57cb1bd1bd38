/*
 * Palette entry pairing a color value with a selected flag; new items start unselected.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

class ColorItem
{
	private Integer color;
	private boolean selected;

	public ColorItem(Integer color)
	{
		this.color = color;
		this.selected = false;
	}

	public Integer getColor()
	{
		return color;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
