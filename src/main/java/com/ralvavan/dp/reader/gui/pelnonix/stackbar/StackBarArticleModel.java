package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Store graphics data used by the StackBar View
 * 
 */
public class StackBarArticleModel
{

    /**
     * Defaults to an empty title and an empty, never null, page list.
     */
    private String title;

    private int width;

    private int offset;

    private List<StackBarPageModel> pages;

    public StackBarArticleModel()
    {
        title = "";
        pages = new ArrayList<StackBarPageModel>();
    }

    /**
     * @return the pages
     */
    public List<StackBarPageModel> getPages()
    {
        return pages;
    }

    /**
     * @param pages
     *            the pages to set
     */
    public void setPages(List<StackBarPageModel> pages)
    {
        // Copies the entries into this model's own list; null leaves the list empty.
        this.pages.clear();
        if (pages != null)
            this.pages.addAll(pages);
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @return the offset
     */
    public int getOffset()
    {
        return offset;
    }

    /**
     * @param offset
     *            the offset to set
     */
    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * @return the width
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * @param width
     *            the width to set
     */
    public void setWidth(int width)
    {
        this.width = width;
    }
}
