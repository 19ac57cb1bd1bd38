/*
 * Contract for a RecyclerView delegate: create a view holder for a view type, bind it by position,
 * and name each type.
 */
package adapter2;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterDelegate<VH extends RecyclerView.ViewHolder> {
    VH createViewHolder(ViewGroup parent, int viewType);
    void bindViewHolder(VH viewHolder, int position);
    String getViewTypeName(int viewType);
}
