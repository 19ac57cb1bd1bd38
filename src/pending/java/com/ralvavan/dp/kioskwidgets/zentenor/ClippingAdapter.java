/*
 * Supplies ClippingFileItem views for a list of clipping items shown in a grid or list. New views
 * get the set column size and are handed to the init listener once; every call then binds the item
 * at the given position. Setting items refreshes the attached view.
 */
package com.ralvavan.dp.kioskwidgets.zentenor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public class ClippingAdapter extends BaseAdapter
{
    protected Context context;

    protected OnInitClippingItemListener initListener;

    protected List<ClippingItem> items;

    protected int columnWidth;
    protected int columnHeight;

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids come from the item's hashCode, so two equal items share an id; this backs
        // hasStableIds.
        return getItem(position).hashCode();
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The adapter's own context is preferred, with the parent's as a fallback when none is
            // set.
            convertView = new ClippingFileItem(context != null ? context : parent.getContext());
            // Size and the init callback apply only to newly made views; recycled views keep what
            // they had, so column changes reach only views made afterwards. The init listener must
            // be set before the first view is made.
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnHeight));
            initListener.onInitItem((ClippingFileItem) convertView);
        }

        ClippingFileItem clippingfileItem = (ClippingFileItem) convertView;
        clippingfileItem.setClippingItem(items.get(position));

        return convertView;
    }

    public void setItems(List<ClippingItem> list)
    {
        this.items = list;
        notifyDataSetChanged();
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void setColumnHeight(int columnHeight) {
        this.columnHeight = columnHeight;
    }

    public interface OnInitClippingItemListener
    {
        abstract void onInitItem(ClippingFileItem item);
    }

    public void setOnInitClippingItemListener(OnInitClippingItemListener onInitClippingItemListener)
    {
        this.initListener = onInitClippingItemListener;
    }
}
