/*
 * Renders CountItem rows in the search list: isForViewType claims them, createViewHolder inflates
 * the count layout and wraps it, and bindViewHolder casts the holder and hands the item and its
 * position to the holder, which builds one styled label.
 */
package kiosk.search.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.KioskSearchLayouts;

import searchitems.CountItem;
import items.ItemIdentifiable;

import java.util.List;

public class SearchCountDelegate implements AdapterDelegate<ItemIdentifiable> {

    @Override
    public boolean isForViewType(List<ItemIdentifiable> items, int position) {
        return items.get(position) instanceof CountItem;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new CountViewHolder(view);
    }

    @Override
    public void bindViewHolder(List<ItemIdentifiable> items, RecyclerView.ViewHolder holder, int position) {
        ((CountViewHolder) holder).bind((CountItem) items.get(position), position);
    }

    @Override
    public int getLayoutId() {
        return KioskSearchLayouts.item_search_count;
    }

    private class CountViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        private CountViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(IdRes.label);
        }

        /**
         * Position 0 gets the white stripe and every other position grey, unlike the parity
         * stripes of the other rows. The label is the plural count text with its leading digits
         * colored, then the colored query in quotes; with count 12 and query cat, a plural reading
         * 12 results becomes 12 results "cat" with 12 and cat in the primary color.
         */
        private void bind(CountItem item, int position){
            itemView.setBackgroundResource(position == 0 ? DrawableRes.search_stripe_white : DrawableRes.search_stripe_grey);

            SpannableStringBuilder countText = new SpannableStringBuilder();

            // The count selects the plural form and is also its format argument; the colored span
            // covers as many characters as the count has digits, so it only lines up when the
            // plural text starts with the number.
            countText.append(applySpan(itemView.getContext().getResources().getQuantityString(item.getPluralsId(), item.getCount(), item.getCount()), 0, String.valueOf(item.getCount()).length()));
            countText.append(" \"");
            countText.append(colorize(item.getQuery()));
            countText.append("\"");

            label.setText(countText);
        }

        private SpannableString applySpan(String text, int start, int end){
            SpannableString colorized = new SpannableString(text);
            colorized.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), ColorRes.dpcorecolor_colorPrimary)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return colorized;
        }

        private SpannableString colorize(String text){
            return applySpan(text, 0, text.length());
        }
    }
}
