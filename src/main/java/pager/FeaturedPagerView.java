/*
 * Shows the featured items as pages of a ViewPager, with an indicator row over its bottom centre,
 * and can turn pages on a timer. setItems fills the pages, restores the page last seen under the
 * unique id and starts the timer. Page changes update the indicators and the remembered page. The
 * timer runs on the main looper only while the view is attached.
 */
package pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cellview.image.ImageCellView;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The featured banner's pager: one image cell per featured item, a row of page indicators (the
 * given drawable, drawn selected for the current page), and, when asked for, a move to the next
 * page after each delay. The page shown is remembered under the pager's unique id, so a recycled
 * banner comes back on the same page.
 * FeaturedView creates it.
 */
public class FeaturedPagerView extends FrameLayout {

    /**
     * Shared by all instances of this class; it is written on each page change and never cleared
     * here, so a page survives the view being rebuilt.
     */
    private static final Map<String, Integer> lastPages = new HashMap<>();

    private final ViewPager pager;
    private final LinearLayout indicators;
    private final boolean autoScroll;
    private final int autoScrollDelay;
    private final Drawable indicator;
    private final Drawable placeholder;
    private final List<CellViewItem> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String uniqueId;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                // Wraps to the first page after the last: with 3 items, page 2 goes to (2 + 1) % 3
                // = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
            }
            // Rescheduling removes any pending turn first, so the extra schedule from
            // onPageSelected still leaves only one pending.
            scheduleNextPage();
        }
    };

    public FeaturedPagerView(Context context, boolean autoScroll, int autoScrollDelay, Drawable indicator, Drawable placeholder) {
        super(context);
        this.autoScroll = autoScroll;
        this.autoScrollDelay = autoScrollDelay;
        this.indicator = indicator;
        this.placeholder = placeholder;

        pager = new ViewPager(context);
        pager.setAdapter(new ItemPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (uniqueId != null) {
                    lastPages.put(uniqueId, position);
                }
                selectIndicator(position);
                // A page turned by hand waits a full delay before the next automatic turn.
                scheduleNextPage();
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicators = new LinearLayout(context);
        indicators.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(indicators, indicatorParams);
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setItems(List<CellViewItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // The adapter reports POSITION_NONE for every page, so this rebuilds all pages from the
        // new list.
        pager.getAdapter().notifyDataSetChanged();
        buildIndicators();

        Integer lastPage = uniqueId != null ? lastPages.get(uniqueId) : null;
        // A remembered page past the end falls back to the first: page 4 with 3 items shows page
        // 0.
        int page = lastPage != null && lastPage < items.size() ? lastPage : 0;
        pager.setCurrentItem(page, false);
        // ViewPager does not report selecting the page it is already on, so the indicators and the
        // timer are updated here directly.
        selectIndicator(page);
        scheduleNextPage();
    }

    private void buildIndicators() {
        indicators.removeAllViews();
        // One page needs no indicator.
        if (indicator == null || items.size() < 2) {
            return;
        }
        // 4 dp converted to pixels and rounded: at density 2.0 each side gets 8 px.
        int margin = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            // Each dot gets its own mutated copy, so the selected state of one dot does not change
            // the others; a drawable without a constant state is shared as it is.
            dot.setImageDrawable(indicator.getConstantState() != null ? indicator.getConstantState().newDrawable().mutate() : indicator);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            indicators.addView(dot, params);
        }
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicators.getChildAt(i).setSelected(i == position);
        }
    }

    private void scheduleNextPage() {
        handler.removeCallbacks(nextPage);
        // At most one turn is pending, and it is posted only with auto-scroll on, a positive
        // delay, at least two items and the view attached.
        if (autoScroll && autoScrollDelay > 0 && items.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(nextPage, autoScrollDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNextPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending turn keeps the handler from turning the pages of a detached view;
        // onAttachedToWindow schedules again.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private class ItemPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a new image cell with the shared placeholder; destroyItem removes it
            // from the container.
            ImageCellView cell = new ImageCellView(container.getContext(), placeholder);
            container.addView(cell, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.bindCellViewItem(items.get(position));
            return cell;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // New items replace every page.
            return POSITION_NONE;
        }
    }
}
