package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * This {@link LayoutElementDescription} describes a layout element made of pages
 */
public class PagedLayoutDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 3762965902844864143L;

    private int _pageNavigationMode;

    private List<Page> _pages;

    private int _scrollDirection = 0;

    private ReaderLocation _startLocation;

    private boolean _isScrollBarShown = false;

    private boolean _isArrowsShown;

    private boolean _isScaleGestureEnable;

    private boolean _isScrollPropagated = true;

    public PagedLayoutDescription() {
        _pages = new ArrayList<Page>();
    }

    /**
     * adds a page in this pagedlayout description
     *
     * @param page the page to add
     */
    public void addPage(Page page) {
        _pages.add(page);
        // Each added page pushes its memory size into this description's status whenever its
        // MEMORY property changes.
        page.getLoadTracker().addListener(PageStatus.PageProperty.MEMORY.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Page p = (Page) evt.getSource();
                getStatus().setMemorySize(p.getLoadTracker().getMemorySize());
            }
        });

        // The preview height is set to the page's zero-based position in the list, e.g. the third
        // added page gets 2.
        page.setPreviewHeight(_pages.size() - 1);

        // update the scroll direction from the page scroll direction if it's the first page
        if (_pages.size() == 1) {
            // Only the first page sets the direction; the cast throws if that page is not a
            // ScrollPage.
            setScrollDirection(((ScrollPage) page).getScrollDirection());
        }
    }

    /**
     * @return the page navigation mode
     */
    public int getPageNavigationMode() {
        return _pageNavigationMode;
    }

    /**
     * @return a list of pages for this page type view
     */
    public List<Page> getPages() {
        return _pages;
    }

    /**
     * @return the scroll direction of this {@link PagedLayoutDescription}
     */
    public int getScrollDirection() {
        return _scrollDirection;
    }

    /**
     * @return the start location of this page type view
     */
    public ReaderLocation getStartLocation() {
        return _startLocation;
    }

    /**
     * @return the isArrowsShown
     */
    public boolean isArrowsShown() {
        return _isArrowsShown;
    }

    /**
     * True for 3 or 5; 0 by default, which gives false here and in isHorizontalScroll.
     */
    public boolean isVerticalScroll() {
        // 3: vertical, 5: both directions
        return _scrollDirection == 3
            || _scrollDirection == 5;
    }

    /**
     * @return the _isScaleGestureEnabled
     */
    public boolean isScaleGestureEnable() {
        return _isScaleGestureEnable;
    }

    /**
     * @return is the scrollBar must be displayed
     */
    public boolean isScrollBarShown() {
        return _isScrollBarShown;
    }

    public boolean isScrollPropagated() {
        return _isScrollPropagated;
    }

    public boolean isHorizontalScroll() {
        // 1: horizontal, 5: both directions
        return _scrollDirection == 1
            || _scrollDirection == 5;
    }

    /**
     * @param isArrowsShown the isArrowsShown to set
     */
    public void setArrowsShown(boolean isArrowsShown) {
        this._isArrowsShown = isArrowsShown;
    }

    /**
     * @param pageNavigationMode the page navigation mode to set
     */
    public void setPageNavigationMode(int pageNavigationMode) {
        this._pageNavigationMode = pageNavigationMode;
    }

    public void setScaleGestureEnable(boolean isScaleGestureEnable) {
        _isScaleGestureEnable = isScaleGestureEnable;
    }

    public void setScrollBarShown(boolean isScrollBarShown) {
        _isScrollBarShown = isScrollBarShown;
    }

    /**
     * set the scroll direction for this {@link PagedLayoutDescription} @param scrollDirection
     */
    public void setScrollDirection(int scrollDirection) {

        this._scrollDirection = scrollDirection;
    }

    public void setScrollPropagated(boolean isScrollPropagated) {
        this._isScrollPropagated = isScrollPropagated;
    }

    /**
     * Set the start location of this page type view
     *
     * @param startLocation the startLocation to set
     */
    public void setStartLocation(ReaderLocation startLocation) {
        this._startLocation = startLocation;
    }

    /** The pager sits inside another element's sub-layout. */
    private boolean subLayout;

    public void setSubLayout(boolean subLayout) {
        this.subLayout = subLayout;
    }

    /** Less-one mode, inversed reading and elastic scrolling of the pager: no parser sets them. */
    private int lessOneMode;
    private boolean lessOneActive;
    private boolean inversedReading;
    private boolean elastic;

    public int getLessOneMode() {
        return lessOneMode;
    }

    public boolean isLessOneActive() {
        return lessOneActive;
    }

    public boolean isInversedReading() {
        return inversedReading;
    }

    public boolean isElastic() {
        return elastic;
    }
}
