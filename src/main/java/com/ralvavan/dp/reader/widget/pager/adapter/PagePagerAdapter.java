package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.Page;

/**
 * Adapter with one item per page of a single article's layout, chosen for the document's layout
 * spec.
 */
public class PagePagerAdapter extends PagerAdapter {

    private AVEDocument _document;
    private int _articleIndex;
    private Context _context;

    public PagePagerAdapter(Context context, AVEDocument document, int articleIndex) {
        _context = context;
        _document = document;
        _articleIndex = articleIndex;
    }

    /**
     * Retrieves the total number of pages for the article.
     *
     * @return Total number of pages in the article's layout.
     */
    @Override
    public int getCount() {
        // The layout is resolved again on every call, so the count follows the layout spec the
        // context gives at that moment.
        LayoutSpec layoutSpec = _document.getCurrentLayout(_context);
        final Layout layout = _document.getArticles().get(_articleIndex).getLayout(layoutSpec);
        return layout.getPages().size();
    }

    /**
     * Retrieves the item a given position.
     *
     * @return The item at the given position.
     */
    @Override
    public Object getItem(int position) {

        if(_document != null){
            LayoutSpec layoutSpec = _document.getCurrentLayout(_context);
            final Layout layout = _document.getArticles().get(_articleIndex).getLayout(layoutSpec);

            // Positions outside the page list give null rather than an exception.
            if(position >= 0 && position < layout.getPages().size()){
                return layout.getPages().get(position);
            }
        }
        return null;
    }

    /**
     * Retrieves the page at a given position.
     *
     * @return The page at the given position.
     */
    public Page getPage(Context context, int index) {
        Page page = null;
        if(index >= 0) {
            // The negative check repeats the bounds check in getItem; a null result also comes
            // from out-of-range indices.
            page = (Page) getItem(index);
        }
        return page;
    }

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

        LayoutPagerPage layoutPagerPage = null;
        if (convertView == null) {
            // New views are built with the adapter's stored context, not the parent's.
            layoutPagerPage = new LayoutPagerPage(_context);
        } else {
            layoutPagerPage = (LayoutPagerPage) convertView;
        }

        layoutPagerPage.setPagerIndex(position);

        // The model may be null when position is out of range, since getItem returns null there.
        layoutPagerPage.updateModel((Page) getItem(position));

        return layoutPagerPage;

    }
}
