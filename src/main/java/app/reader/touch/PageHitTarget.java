/*
 * Mutable holder for one hit on a reading page: the container is fixed at construction, while
 * point, page index, element index and page model are filled in through setters, as
 * PageHitFinder.createTarget does.
 */
package app.reader.touch;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Simple holder class carrying all the information relative to a point/target on a page.
 */
public class PageHitTarget {

    private LayoutContainer container;
    private Constants.Point2 point;
    /**
     * Index into the container page model's reading motions list; both int fields read 0 until
     * their setters run.
     */
    private int pageIndex;
    /**
     * Position of the hit zone within that page's zone list.
     */
    private int elementIndex;
    private ReadingMotion page;


    public PageHitTarget(LayoutContainer container) {
        this.container = container;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public LayoutContainer getContainer() {
        return container;
    }

    public Constants.Point2 getPoint() {
        return point;
    }

    public ReadingMotion getPage() {
        return page;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public void setPoint(Constants.Point2 point) {
        this.point = point;
    }

    public void setPage(ReadingMotion page) {
        this.page = page;
    }
}
