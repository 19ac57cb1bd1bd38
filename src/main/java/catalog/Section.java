/*
 * Holds a section's name, title, index and size plus an ordered Vector of pages navigated by page
 * name. Navigation resolves the name with findPage and then moves one index forward or back;
 * firstPage and lastPage return null instead of throwing when there are no pages.
 */
package catalog;

import java.util.Vector;

public class Section {

    private int index;

    private float height, width;

    private String name, title;

    private Vector<Page> pages;

    public Section() {
        pages = new Vector<Page>();
    }

    public Page firstPage() {
        Page page = null;
        if (pages.size() > 0) {
            page = pages.firstElement();
        }
        return page;
    }

    public Page lastPage() {
        Page page = null;
        if (pages.size() > 0) {
            page = pages.lastElement();
        }
        return page;
    }

    public Page nextPage(String name) {

        Page page = null;
        int index;

        Page localPage = findPage(name);
        if (localPage != null) {
            index = pages.indexOf(localPage) + 1;
            if (index < pages.size()) {
                page = pages.elementAt(index);
            }
        }

        return page;
    }

    /**
     * Example: with pages p1, p2, p3, previousPage("p1") computes index -1 and returns null, while
     * previousPage("P3") returns p2.
     */
    public Page previousPage(String name) {
        Page _page = null;

        Page page = findPage(name);
        if (page != null) {
            int _index = pages.indexOf(page) - 1;
            if (_index >= 0) {
                _page = pages.elementAt(_index);
            }
        }

        return _page;
    }

    /**
     * Case-insensitive; the loop continues after a match, so the last page with an equal name
     * wins, and a page with a null name makes the comparison throw NullPointerException.
     */
    public Page findPage(String name) {

        Page page = null;

        for (Page localPage : pages) {
            if (localPage.getName().equalsIgnoreCase(name)) {
                page = localPage;
            }
        }

        return page;
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    public float getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public float getHeight() {
        return height;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
