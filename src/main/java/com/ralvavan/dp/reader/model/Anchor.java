/*
 * Holds a position in a document as an article index, a page index and an offset, plus optional
 * layout element info and two frames. The constructor starts the position unresolved, and setters
 * fill it in afterwards. setFrame routes each rectangle into one of the two frame slots by its
 * size.
 */
package com.ralvavan.dp.reader.model;

/**
 * Anchor is a position in a Document with context based on Article/Page/LayoutElement.
 */

public class Anchor {

	public enum AnchorType {
		SimplePagePosition,
		SublayoutMarker,
		ImgCollectionContentIndex
	};

	private AnchorType type;
	private int art;
	private int page;
	private int offset;
	private Constants.Rect frame;
	private Constants.Rect altFrame;

	/**
	 * info on the LayoutElement where the anchor is (optional)
	 */
	private String layoutElement;
	private String anchorId;

	public Anchor(String anchorId) {
		this.type = AnchorType.SimplePagePosition;
		// -1 marks the article and page as not yet known; the type starts as SimplePagePosition
		// and the offset at 0.
		this.art = -1;
		this.page = -1;
		this.offset = 0;
		this.layoutElement = null;
		this.anchorId = anchorId;
	}

	/**
	 * A null frame is ignored. A rect whose isSmall() is true replaces altFrame, and any other
	 * rect replaces frame, so each call changes only one slot and leaves the other as it was.
	 */
	public void setFrame(Constants.Rect frame) {
		if (frame == null) {
			return;
		}
		if (frame.isSmall()) {
			assignAltFrame(frame);
		} else {
			assignFrame(frame);
		}
	}

	private void assignFrame(Constants.Rect frame) {
		this.frame = frame;
	}

	private void assignAltFrame(Constants.Rect altFrame) {
		this.altFrame = altFrame;
	}

	public AnchorType getType() {
		return type;
	}

	public int getArt() {
		return art;
	}

	public int getOffset() {
		return offset;
	}

	public String getLayoutElement() {
		return layoutElement;
	}

	public String getAnchorId() {
		return anchorId;
	}

	public int getPage() {
		return page;
	}

	public Constants.Rect getFrame() {
		return frame;
	}

	public void setType(AnchorType type) {
		this.type = type;
	}

	public void setArt(int art) {
		this.art = art;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLayoutElement(String layoutElement) {
		this.layoutElement = layoutElement;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public String toString() {
		return "Anchor: " + anchorId + " Art:" + art + ", P:" + page + ", LE:" + layoutElement;
	}

}
