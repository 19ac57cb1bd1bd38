package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import com.ralvavan.dp.reader.model.Page;

/**
 * 
 * Represents a page of a {@link StackBarArticleModel}.
 * 
 * 
 */
public class StackBarPageModel
{
    private String label;

    private int pageIndex;

    private int left;

    private int width;
    
    private Page page;

    /**
     * Left and page index start at -1 until set; the label starts empty.
     */
    public StackBarPageModel(Page page)
    {
        label = "";
        pageIndex = -1;
        left = -1;
        this.page=page;
    }

    /**
     * @return the left
     */
    public int getLeft()
    {
        return left;
    }

    /**
     * @return the width
     */
    public int getWidth()
    {
        return width;
    }
    
    /**
     * @return the page
     */
    public Page getPage()
    {
        return page;
    }

    /**
     * @return the pageIndex
     */
    public int getPageIndex()
    {
        return pageIndex;
    }

    /**
     * @return the label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * @param left
     *            the left to set
     */
    public void setLeft(int left)
    {
        this.left = left;
    }

    /**
     * @param width
     *            the width to set
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    /**
     * @param pageIndex
     *            the pageIndex to set
     */
    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(String label)
    {
        this.label = label;
    }
}
