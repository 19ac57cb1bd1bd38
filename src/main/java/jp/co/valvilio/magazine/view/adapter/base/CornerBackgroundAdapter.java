/*
 * Gives each row a rounded-corner background by its place before binding its data: with three
 * items, rows 0, 1 and 2 get the first, middle and last drawables, and a lone item gets its own.
 */
package jp.co.valvilio.magazine.view.adapter.base;

import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder;

public abstract class CornerBackgroundAdapter<E> extends DataListAdapter<BaseIssueViewHolder, E> {

    public void updateItemDrawableBackground(BaseIssueViewHolder<?> holder, int position, List<Object> payloads) {
        // A non-empty payload means a partial rebind, so both the background and the data bind are
        // skipped.
        if (!payloads.isEmpty()) return;
        int bgResId;
        if (position == 0 && getItemCount() == 1) {
            bgResId = R.drawable.mvvm_it_corner_child_s;
        } else if (position == 0) {
            bgResId = R.drawable.mvvm_it_corner_child_f;
        } else if (position == getItemCount() - 1) {
            bgResId = R.drawable.mvvm_it_corner_child_l;
        } else {
            bgResId = R.drawable.mvvm_it_corner_child_m;
        }
        holder.itemView.setBackgroundResource(bgResId);

        // RecyclerView's default for this overload calls the two-argument onBindViewHolder, which
        // fills the holder.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(BaseIssueViewHolder holder, int position) {
        holder.populateData(data.get(position));
    }
}
