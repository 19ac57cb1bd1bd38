/*
 * Renders PageItem rows: the root view binds the item, binding sets a parity stripe and a click
 * listener, and a click sends the page hit's deeplink to the OnPageClickListener given at
 * construction.
 */
package kiosk.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.kiosksearch.view.items.SearchPageItemView;

import res.DrawableRes;
import res.KioskSearchLayouts;

import searchitems.PageItem;
import items.ItemIdentifiable;

import java.util.List;

public class SearchPageDelegate implements AdapterDelegate<ItemIdentifiable> {

    private OnPageClickListener listener;

    public SearchPageDelegate(OnPageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isForViewType(List<ItemIdentifiable> items, int position) {
        return items.get(position) instanceof PageItem;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void bindViewHolder(List<ItemIdentifiable> items, RecyclerView.ViewHolder holder, int position) {
        // The item is captured here at bind time, so a click reports the item this row last
        // showed.
        final PageItem item = (PageItem) items.get(position);

        // The layout root must be a SearchPageItemView; the holder is only a wrapper.
        SearchPageItemView view = (SearchPageItemView) holder.itemView;
        view.bind(item);

        // Even positions are white and odd ones grey, e.g. position 2 white and 7 grey.
        view.setBackgroundResource(position % 2 == 0 ? DrawableRes.search_stripe_white : DrawableRes.search_stripe_grey);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener clicks are ignored; with one, the deeplink string is what
                // arrives as pageId.
                if (listener != null)
                    listener.onPageClick(item.getPageHit().getDeeplink());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return KioskSearchLayouts.search_page_view;
    }

    private class PageViewHolder extends RecyclerView.ViewHolder {

        private PageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnPageClickListener {

        void onPageClick(String pageId);

    }
}
