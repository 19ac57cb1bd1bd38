package com.ralvavan.dp.reader.model.layoutelements.states;

/**
 * The state of an image comparator: the cursor position and the selected image of each gallery.
 */
public class GalleryState extends LayoutState {

    private static final long serialVersionUID = 1L;

    private int cursorPosition;
    private int beforeIndex = -1;
    private int afterIndex = -1;

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    public int getBeforeIndex() {
        return beforeIndex;
    }

    public void setBeforeIndex(int beforeIndex) {
        this.beforeIndex = beforeIndex;
    }

    public int getAfterIndex() {
        return afterIndex;
    }

    public void setAfterIndex(int afterIndex) {
        this.afterIndex = afterIndex;
    }
}
