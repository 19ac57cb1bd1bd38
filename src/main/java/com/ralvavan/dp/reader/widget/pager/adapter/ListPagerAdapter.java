package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

/**
 * Adapter over a fixed list of pages, each shown in a sub-layout that forwards touches to the
 * given event well.
 */
public class ListPagerAdapter extends PagerAdapter
{

    private List<Page> pages;

    private Context context;

    private ITouchEventWell _touchEventWell;

    public ListPagerAdapter(Context context, List<Page> pages, ITouchEventWell touchEventWell)
    {
        this.context = context;
        this.pages = pages;
        this._touchEventWell = touchEventWell;
    }

    /**
     * Retrieves the item a given position.
     *
     * @return The item at the given position.
     */
    @Override
    public Object getItem(int position) {

        if(pages != null){
            // No bounds check here: an index past the end throws from the list, unlike the other
            // adapters.
            return pages.get(position);
        }
        return null;
    }

    /**
     * Retrieves the page at a given position.
     *
     * @return The page at the given position.
     */
    @Override
    public Page getPage(final Context context, int index) {
        Page page = null;
        if(index >= 0) {
            // Only negative indices are filtered; indices at or past the list size still reach
            // getItem.
            page = (Page) getItem(index);
        }
        return page;
    }

    /**
     * Retrieves the total number of pages in the list.
     *
     * @return Total number of pages in the list.
     */
    @Override
    public int getCount() { return pages.size(); }

    /**
     * Retrieves an Id for the page at a given position.
     *
     * @param position Position of the page.
     * @return The id of the page at the given position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Retrieves a view for the page at the given position.
     *
     * @return The view at the given position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubLayoutPagerPage layout;

        if (convertView == null) {
            // The touch event well is handed to each new view so nested pages can route gestures.
            layout = new SubLayoutPagerPage(context, _touchEventWell);
        } else {
            layout = (SubLayoutPagerPage) convertView;
        }

        // The page is read from the list directly rather than through getItem.
        layout.updateModel(pages.get(position));

        return layout;
    }
}
