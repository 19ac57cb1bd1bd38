/*
 * Builds list item views through the generic superclass, then gives each view that is a
 * PagedArticleItem the StackBar passed at construction, so items can reach that shared controller.
 */
package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public class StackBarAdapter<T> extends AFGenAdapter<T> {

    private StackBar stackBar;

    public StackBarAdapter(Context context, List<T> elements, Class<?> itemClass, StackBar stackBar){
        super(context, elements, itemClass);
        this.stackBar = stackBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Views of other classes pass through unchanged; the controller is set on every call, not
        // only when a view is first created.
        if (view instanceof PagedArticleItem){
            PagedArticleItem pagedArticleItem = (PagedArticleItem) view;
            pagedArticleItem.setStackBarController(stackBar);
        }

        return view;
    }
}
