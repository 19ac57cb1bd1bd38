/*
 * Extends the bar settings with layout numbers for a stacked page view: selection, page count,
 * start index, spacing, visible count and article sizes and gaps. Each is a plain int starting at
 * 0 with no range checks.
 */
package com.ralvavan.dp.reader.model.gui;

public class StackBarDescription extends PelnoNixDescription{
	
	/**
	 * Setters store any int, so selectedIndex and startIndex are not checked against pageCount.
	 */
	private int selectedIndex;
	private int pageCount;
	private int startIndex;
	private int spacing;
	private int maxVisible;
	private int articleWidth;
	private int articleHeight;
	private int pageGap;
	private int articleGap;
	private int scrollDeceleration;
	private int animationMode;
	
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
	
	/**
	 * Zero until setMaxVisible is called.
	 */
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

	// Read from gui.xml's stackView tag.
	public void setArticleWidth(int articleWidth) {
		this.articleWidth = articleWidth;
	}

	public void setArticleHeight(int articleHeight) {
		this.articleHeight = articleHeight;
	}

	public void setPageGap(int pageGap) {
		this.pageGap = pageGap;
	}

	public void setArticleGap(int articleGap) {
		this.articleGap = articleGap;
	}

	public void setScrollDeceleration(int scrollDeceleration) {
		this.scrollDeceleration = scrollDeceleration;
	}

	/** Nothing sets a mode: 0, the default. */
	public int getAnimationMode() {
		return animationMode;
	}

	/** The gap between the pages of one article in the thumbnails pager. */
	public int getItemOffset() {
		return pageGap;
	}
}
