package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerArticle;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerSelectionListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * Adapter with one item per article of the document; each view shows an article's current page
 * layout.
 */
public class ArticlePagerAdapter extends PagerAdapter {

    private AVEDocument _document;
    private PagerSelectionListener _selectionListener;
    private PagerLayout.PagerListener _pagerListener;

    public ArticlePagerAdapter(AVEDocument document) {
        _document = document;
    }

    public void setSelectionListener(PagerSelectionListener selectionListener) {
        _selectionListener = selectionListener;
    }

    public void setPagerListener(PagerLayout.PagerListener pagerListener) {
        _pagerListener = pagerListener;
    }

    /**
     * Retrieves the total number of articles for this document.
     *
     * @return Total number of articles in this document.
     */
    @Override
    public int getCount() {
        // Unlike getItem, this has no null checks, so the document and its article list must be
        // set before the pager counts items.
        return _document.getArticles().size();
    }

    /**
     * Retrieves the item a given position.
     *
     * @return The item at the given position.
     */
    @Override
    public Object getItem(int position) {
        // Only the upper bound is checked here, so a negative position still reaches the list's
        // get.
        if(_document != null && _document.getArticles() != null && position < _document.getArticles().size()){
            return _document.getArticles().get(position);
        }
        return null;
    }

    /**
     * Retrieves the page at a given position.
     *
     * @return The page at the given position.
     */
    public Page getPage(Context context, int index) {
        Article article = (Article) getItem(index);
        if(article != null){
            // The page returned depends on the article's own current page, not on a fixed index.
            return article.getCurrentPage(context);
        }
        return null;
    }

    /**
     * Retrieves an Id for the item at a given position.
     *
     * @param position Position of the item.
     * @return The id of the item at the given position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Retrieves a view for the article at the given position.
     *
     * @return The view at the given position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutPagerArticle layoutPagerArticle = null;
        if (convertView == null) {
            layoutPagerArticle = new LayoutPagerArticle(parent.getContext(),
                    _document, _selectionListener, _pagerListener);
        } else {
            layoutPagerArticle = (LayoutPagerArticle) convertView;
        }

        // The index is set again for recycled views, since a reused view may have held another
        // position.
        layoutPagerArticle.setPagerIndex(position);

        Article article = _document.getArticles().get(position);
        // The parent must be a Pager, or this cast fails.
        Pager p = (Pager)parent;
        int nextScreenPageIndex = p.getNextScreenIndex();
        // A next screen index of -1 means no transition is pending, so the current page is the
        // reference.
        int pageIndex = (nextScreenPageIndex == -1) ? p.getCurrentPage() : nextScreenPageIndex;
        // Articles at or after the reference position open on their first page; earlier ones do
        // not. For example, with reference 3, position 2 gives 2-3 = -1, so false.
        layoutPagerArticle.setStartAtFirst(position-pageIndex >= 0);

        layoutPagerArticle.updateModel(article);

        return layoutPagerArticle;

    }
}
