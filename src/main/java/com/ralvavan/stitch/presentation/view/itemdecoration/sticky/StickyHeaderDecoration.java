/*
 * Works out which adapter positions start a new header group and reserves room above them. On
 * every draw pass it reports the headers that should show through a Callback2, and draws nothing
 * on the canvas itself. A row starts a group when its view type name from the AdapterDelegate
 * differs, ignoring case, from the item one grid row earlier. Header holders are created, bound
 * and measured once per type name and cached, so getItemOffsets and drawHeaders share the same
 * measured views. Each pass offsets every chosen header with getHeaderOffset and ends with
 * onHeadersChanged.
 */
package com.ralvavan.stitch.presentation.view.itemdecoration.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import adapter2.AdapterDelegate;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes the sticky headers of the recyclerview and hands them to a callback.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private AdapterDelegate headerAdapter;

    /**
     * Holders chosen during the current drawHeaders pass, in child order; emptied at the start of
     * every pass.
     */
    private final List<RecyclerView.ViewHolder> stickyViews = new ArrayList<>();

    /**
     * Keyed by type name, or the literal "null" for positions without one, so each group name maps
     * to one reused holder.
     */
    private final Map<String, RecyclerView.ViewHolder> headerCache;

    public StickyHeaderDecoration(AdapterDelegate headerAdapter) {
        this.headerAdapter = headerAdapter;
        this.headerCache = new HashMap<>();
    }

    private RecyclerView.ViewHolder getHeaderHolder(RecyclerView parent, int position) {
        // A holder is bound only with the position that first created it, so later positions
        // sharing the name show that first binding.
        String key = getHeaderKey(position);
        if (headerCache.containsKey(key)) {
            return headerCache.get(key);
        } else {
            RecyclerView.ViewHolder holder = headerAdapter.createViewHolder(parent, position);
            // A null holder is returned without caching, so the next call for this name tries to
            // create one again.
            if (holder != null) {
                View header = holder.itemView;
                headerAdapter.bindViewHolder(holder, position);

                // Width is exact to the list and height is unbounded; getChildMeasureSpec then
                // applies list padding and the header's layout params, e.g. a match_parent header
                // in a 1080 px list with 16 px side padding measures 1048 px wide.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
                int childWidth = 0;
                int childHeight = 0;
                // Without layout params both specs stay 0, which is UNSPECIFIED with size 0, so
                // the header takes whatever size it asks for.
                if (header.getLayoutParams() != null) {
                    childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
                    childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
                }
                header.measure(childWidth, childHeight);

                headerCache.put(key, holder);
            }
            return holder;
        }
    }

    private int getHeaderOffset(RecyclerView parent, View child, View header, int adapterPos, int layoutPos) {
        int topMargin = 0;
        // check offset of header is outside cell
        final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            topMargin = ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
        }
        // Default spot is just above the child and its top margin: a child at top 120 with margin
        // 8 and a 40 px header gives 72.
        int offset = child.getTop() - header.getMeasuredHeight() - topMargin;

        //handle case the children is outside the padding of recyclerview
        if (layoutPos == 0) {
            final int count = parent.getChildCount();
            String currentHeader = headerAdapter.getViewTypeName(adapterPos);
            for (int i = 1; i < count; i++) {
                String tag = headerAdapter.getViewTypeName(adapterPos + i);
                // Positions with no name on either side are skipped rather than treated as a group
                // boundary.
                if (currentHeader == null || tag == null || currentHeader.equalsIgnoreCase(tag)) {
                    continue;
                }
                // Allow offset for padding in/out consideration.
                View view = parent.getChildAt(i - 1);
                // Falls back to the first child's top margin when the last row has no margin
                // params.
                int bottom = topMargin;
                final ViewGroup.LayoutParams layoutParamsSub = view.getLayoutParams();
                if (layoutParamsSub instanceof ViewGroup.MarginLayoutParams) {
                    bottom = ((ViewGroup.MarginLayoutParams) layoutParamsSub).bottomMargin;
                }
                // When the group's last row ends higher than the header is tall, the header is
                // pushed up: a bottom of 30, a 40 px header and no margin give -10, sliding it 10
                // px off the top.
                final int top = view.getBottom() - (header.getMeasuredHeight() - bottom);
                if (top < 0) {
                    return top;
                } else {
                    break;
                }
            }
            // With no boundary among the visible children, or one far enough down, the header is
            // pinned and never placed above 0.
            return Math.max(0, offset);
        }
        
        return offset;
    }

    private boolean isHeaderPosition(RecyclerView parent, int position) {
        // Items per row for this position: grid span count divided by this item's span size, e.g.
        // 4 spans and span size 2 give 2, so position 5 is compared with position 3; other layout
        // managers give 1.
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() / ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanSize(position) : 1;

        int previousPosition = position - spanCount;
        // In the first row an item is a header only if position 0 has a type name.
        if (previousPosition < 0) {
            if (headerAdapter.getViewTypeName(0) == null)
                return false;
            else
                return true;
        }

        String typePrevTag = headerAdapter.getViewTypeName(Math.max(0, previousPosition));
        String typeTag = headerAdapter.getViewTypeName(position);

        // An item without a name is never a header; otherwise it is one when its name differs,
        // ignoring case, from the previous row's.
        return typeTag == null || typeTag.equalsIgnoreCase(typePrevTag) ? false : true;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos != RecyclerView.NO_POSITION && isHeaderPosition(parent, pos)) {
            // Leaves a gap the height of the header above each group start; getHeaderHolder has
            // already measured the header, so the height is ready here.
            View header = getHeaderHolder(parent, pos).itemView;
            rect.set(0, header == null ? 0 : header.getMeasuredHeight(), 0, 0);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHeaders(parent, state);
    }

    public void reset() {
        // Only notifies the callback; the header cache is kept.
        if (callback != null) {
            callback.onReset();
        }
    }

    /**
     * Receives the sticky header views.
     *
     */
    public interface Callback2 {

        /**
         * Notifies the loaded sticky views.
         */
        void onHeadersChanged(List<View> stickyViews);

        /**
         * Notifies that the headers have been reset.
         */
        void onReset();

        /**
         * Draws the view/offset at the given location.
         */
        void drawHeader(View view, int x, int y);
    }

    /**
     * Draws the sticky headers and stores them.
     */
    public void drawHeaders(RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();

        stickyViews.clear();

        for (int index = 0; index < childCount; ++index) {
            final View child = parent.getChildAt(index);
            int pos = parent.getChildAdapterPosition(child);

            if (pos != RecyclerView.NO_POSITION) {
                RecyclerView.ViewHolder headerHolder = getHeaderHolder(parent, pos);
                if (headerHolder != null) {
                    boolean isHeaderPos = isHeaderPosition(parent, pos);
                    boolean alreadyContains = stickyViews.contains(headerHolder);
                    // The first visible child always gets its group's header, which makes it
                    // sticky; later children add one only where a group starts and the holder is
                    // not yet listed, and because holders are shared per name a repeated name is
                    // drawn once.
                    if (index == 0 || (isHeaderPos && alreadyContains == false)) {
                        stickyViews.add(headerHolder);
                        View header = headerHolder.itemView;
                        int offset = getHeaderOffset(parent, child, header, pos, index);

                        if (callback != null) {
                            callback.drawHeader(header, 0, offset);
                        }
                    }
                }
            }
        }

        if (callback != null) {
            List<View> viewHeaders = new ArrayList<>();
            for (RecyclerView.ViewHolder holder : stickyViews) {
                View header = holder.itemView;
                if (header != null) {
                    viewHeaders.add(header);
                }
            }

            callback.onHeadersChanged(viewHeaders);
        }
    }

    private String getHeaderKey(int pos) {
        String headerType = headerAdapter.getViewTypeName(pos);
        // Every position without a type name shares the "null" key.
        return headerType != null ? headerType : "null";
    }

    /**
     * When null, no drawHeader calls or change notifications are made.
     */
    private StickyHeaderDecoration.Callback2 callback;

    /**
     * Sets the header callback.
     */
    public void setCallback(StickyHeaderDecoration.Callback2 listener) {
        callback = listener;
    }

}
