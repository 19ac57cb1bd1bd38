package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Page;

/**
 * This class represent a Scrollable page
 */
public class ScrollPage extends Page {

    /**
     * Default zoom 5.0 unless setZoomLevel overrides it.
     */
    private float zoomLevel = 5.0f;

    /**
     * 0 matches neither direction check, so a fresh page scrolls neither way.
     */
    private int scrollDirection = 0;

    public int getScrollDirection() {
        return scrollDirection;
    }

    public boolean isVerticalScroll() {
        // 3: vertical, 5: both directions
        return scrollDirection == 3
            || scrollDirection == 5;
    }

    public boolean isHorizontalScroll() {
        // 1: horizontal, 5: both directions
        return scrollDirection == 1
            || scrollDirection == 5;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    // Read from a sub-layout's page tag and set on the pages a PDF audio element builds.
    private float fadeSize;
    private String documentFolder;
    private String resourcesFolder;

    public void setFadeSize(float fadeSize) {
        this.fadeSize = fadeSize;
    }

    public void setDocumentFolder(String documentFolder) {
        this.documentFolder = documentFolder;
    }

    public void setResourcesFolder(String resourcesFolder) {
        this.resourcesFolder = resourcesFolder;
    }
}
