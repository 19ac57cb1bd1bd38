/*
 * Contract for one row type in a RecyclerView list: claim positions, inflate its layout, create
 * holders and bind items to them.
 */
package kiosk.search.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface AdapterDelegate<T> {

    boolean isForViewType(List<T> items, int position);

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    void bindViewHolder(List<T> items, RecyclerView.ViewHolder holder, int position);

    int getLayoutId();
}
