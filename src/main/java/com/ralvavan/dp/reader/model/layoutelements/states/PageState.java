package com.ralvavan.dp.reader.model.layoutelements.states;

import com.ralvavan.dp.reader.model.Constants.Point2;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of a sub-layout: the shown content index, its scroll origin and the states of its
 * children, by element id.
 */
public class PageState extends LayoutState {

    private static final long serialVersionUID = 1L;

    private int contentIndex;

    private Point2 scroll = new Point2(0, 0);

    private final HashMap<String, LayoutState> childStates = new HashMap<>();

    public int getContentIndex() {
        return contentIndex;
    }

    public void setContentIndex(int contentIndex) {
        this.contentIndex = contentIndex;
    }

    public Point2 getScroll() {
        return scroll;
    }

    public void setScroll(Point2 scroll) {
        this.scroll = new Point2(scroll.x, scroll.y);
    }

    public Map<String, LayoutState> getChildStates() {
        return childStates;
    }

    public void putChildState(String id, LayoutState state) {
        if (state != null) {
            childStates.put(id, state);
        }
    }
}
