/*
 * Renders IssueItem rows as striped, clickable issue views: the root view binds the item itself,
 * and each bind sets the stripe and a fresh click listener that reports the issue to the
 * OnIssueClickListener given at construction.
 */
package kiosk.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.kiosksearch.view.items.SearchIssueItemView;

import res.DrawableRes;
import res.KioskSearchLayouts;

import searchitems.IssueItem;
import items.ItemIdentifiable;

import java.util.List;

public class SearchIssueDelegate implements AdapterDelegate<ItemIdentifiable> {

    private OnIssueClickListener listener;

    public SearchIssueDelegate(OnIssueClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isForViewType(List<ItemIdentifiable> items, int position) {
        return items.get(position) instanceof IssueItem;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new IssueViewHolder(view);
    }

    @Override
    public void bindViewHolder(final List<ItemIdentifiable> items, RecyclerView.ViewHolder holder, final int position) {
        // The layout root must be a SearchIssueItemView for this cast; the holder itself keeps
        // nothing.
        SearchIssueItemView view = (SearchIssueItemView) holder.itemView;
        view.bind((IssueItem) items.get(position));

        // Parity stripes match the other rows: position 4 is white, position 5 grey.
        view.setBackgroundResource(position % 2 == 0 ? DrawableRes.search_stripe_white : DrawableRes.search_stripe_grey);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes clicks do nothing; otherwise the item is read from items
                // at the bound position when the click happens, not when the row was bound.
                if (listener != null)
                    listener.onIssueClick((IssueItem) items.get(position));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return KioskSearchLayouts.search_item_view;
    }

    private class IssueViewHolder extends RecyclerView.ViewHolder {

        private IssueViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnIssueClickListener {

        void onIssueClick(IssueItem item);

    }
}
