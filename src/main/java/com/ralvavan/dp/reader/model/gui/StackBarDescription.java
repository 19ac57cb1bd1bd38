package com.ralvavan.dp.reader.model.gui;

/**
 * Browse bar with page-strip state; all counts and indices start at 0 and none are range-checked
 * here.
 */
public class StackBarDescription extends PelnoNixDescription{
	
	private int selectedIndex;
	private int pageCount;
	private int startIndex;
	private int spacing;
	private int maxVisible;
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public int getSpacing() {
		return spacing;
	}
	
	public int getMaxVisible() {
		return maxVisible;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
	
	public void setMaxVisible(int maxVisible) {
		this.maxVisible = maxVisible;
	}

}
