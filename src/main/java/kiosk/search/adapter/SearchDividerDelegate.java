/*
 * Renders DividerItem rows as clickable striped spacers: the click listener given to the
 * constructor is set on each holder's view when the holder is created, and binding only sets the
 * stripe for the position.
 */
package kiosk.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import res.DrawableRes;
import res.KioskSearchLayouts;

import searchitems.DividerItem;
import items.ItemIdentifiable;

import java.util.List;

public class SearchDividerDelegate implements AdapterDelegate<ItemIdentifiable>{

    private View.OnClickListener clickListener;

    public SearchDividerDelegate(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean isForViewType(List<ItemIdentifiable> items, int position) {
        return items.get(position) instanceof DividerItem;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new DividerViewHolder(view);
    }

    @Override
    public void bindViewHolder(List<ItemIdentifiable> items, RecyclerView.ViewHolder holder, int position) {
        ((DividerViewHolder) holder).applyStripe(items, position);
    }

    @Override
    public int getLayoutId() {
        return KioskSearchLayouts.item_search_divider;
    }

    private class DividerViewHolder extends RecyclerView.ViewHolder{

        /**
         * The listener is attached once per holder rather than on each bind, so a recycled holder
         * keeps it; a null listener leaves the view without one.
         */
        private DividerViewHolder(View view) {
            super(view);
            view.setOnClickListener(clickListener);
        }

        /**
         * Even positions get white and odd ones grey, e.g. position 3 is grey.
         */
        private void applyStripe(List<ItemIdentifiable> items, int position) {
            itemView.setBackgroundResource(position % 2 == 0 ? DrawableRes.search_stripe_white : DrawableRes.search_stripe_grey);
        }
    }
}
