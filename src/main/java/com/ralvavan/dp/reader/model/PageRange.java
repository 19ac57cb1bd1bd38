package com.ralvavan.dp.reader.model;

/**
 * A structure representing the state of a page in the context of a selection.
 */

public class PageRange {

	/**
	 * Never assigned, so it keeps the int default of 0, alongside FIRST=1 and SECOND=2.
	 */
	static public int NONE;
	static public int FIRST=1, SECOND=2;

	/**
	 * Character offsets. The constructor does not check that start is not after end.
	 */
	public int startOffset, endOffset;
	public boolean highlighted;
	
	public PageRange(int iCharRangeStart, int iCharRangeEnd, boolean iHighlighted){
		
		endOffset = iCharRangeEnd;
		startOffset = iCharRangeStart;
		highlighted = iHighlighted;

	}
}
