/*
 * Renders HeaderItem rows: the holder is a bare wrapper around the inflated header layout, and
 * bindViewHolder passes the item straight to the layout's root view, which does its own binding.
 */
package kiosk.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.kiosksearch.view.items.SearchHeaderView;

import res.KioskSearchLayouts;

import searchitems.HeaderItem;
import items.ItemIdentifiable;

import java.util.List;

public class SearchHeaderDelegate implements AdapterDelegate<ItemIdentifiable> {

    @Override
    public boolean isForViewType(List<ItemIdentifiable> items, int position) {
        return items.get(position) instanceof HeaderItem;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * The cast requires the root of search_header_view to be a SearchHeaderView, so any other root
     * type fails with a ClassCastException at bind time; the holder keeps no state.
     */
    @Override
    public void bindViewHolder(List<ItemIdentifiable> items, RecyclerView.ViewHolder holder, int position) {
        ((SearchHeaderView) holder.itemView).bind((HeaderItem) items.get(position));
    }

    @Override
    public int getLayoutId() {
        return KioskSearchLayouts.search_header_view;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        private HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
