/*
 * Adds parallax columns to the shared widget columns in the WidgetBanner table. The element ids
 * are saved as one string column, and the list form is kept only in memory.
 */
package com.ralvavan.stitch.presentation.entity;

import java.util.List;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A banner widget, optionally with parallax elements.
 */
@DatabaseTable(tableName = "WidgetBanner")
public class WidgetBanner extends Widget {
    @DatabaseField(columnName = "hasParallax")
    private boolean hasParallax;
    @DatabaseField(columnName = "parallaxElementIdsString")
    private String parallaxElementIdsString;
    /**
     * Not persisted; it is null after a load until setParallaxElementIdList is called, and
     * setParallaxElementIdsString leaves it as it is.
     */
    private List<String> parallaxElementIdList;
    @DatabaseField(columnName = "parallaxElementHtml")
    private String parallaxElementHtml;

    public boolean isParallaxEnabled() {
        return hasParallax;
    }

    public void setHasParallax(boolean hasParallax) {
        this.hasParallax = hasParallax;
    }

    public String getParallaxElementIdsString() {
        return parallaxElementIdsString;
    }

    public void setParallaxElementIdsString(String parallaxElementIdsString) {
        this.parallaxElementIdsString = parallaxElementIdsString;
    }

    /**
     * Returns the parallax element id list itself, so it gives null until the list has been set.
     */
    public List<String> getValues() {
        return parallaxElementIdList;
    }

    public void setParallaxElementIdList(List<String> parallaxElementIdList) {
        this.parallaxElementIdList = parallaxElementIdList;
    }

    public String getParallaxElementHtml() {
        return parallaxElementHtml;
    }

    public void setParallaxElementHtml(String parallaxElementHtml) {
        this.parallaxElementHtml = parallaxElementHtml;
    }
}
