/*
 * Plays a short, non-interactive page-turn animation between two positions of an AVEDocument. The
 * constructor turns the start and end (group, page, spread index) into PagePositions, PageIterator
 * walks from the lower to the higher one, and PageAdapter keeps the resulting PageItems as the
 * pager's cells, drawn by SpreadPageView or PageImageView. onMeasure fits the view to a spread
 * chosen by findSpreadItem, through padding or a cell ratio plus centerOffset, and the scroll
 * getters apply that offset. On first layout the view jumps to the start position's cell and, 50
 * ms later and only with an AnimationListener set, smooth-scrolls to the end position's cell.
 * Ranges longer than six groups or pages keep only their first three and last four steps.
 */
package app.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.ralvavan.framework.utils.widgets.directionalpager.DirectionalPager;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.facebook.drawee.drawable.ScalingUtils;

@SuppressLint("ViewConstructor")
public class DocumentPagerView extends DirectionalPager {

    AVEDocument document;
    PageAdapter pageAdapter;
    /**
     * laidOut keeps the jump-and-animate step in onLayout to one run; reversed is true when the
     * start sorts after the end and decides at which end of the item list each scroll lands.
     */
    boolean laidOut = false, reversed = false;
    /**
     * Stays -1 until onMeasure finds a spread too wide for the view while one of its pages fits;
     * it then holds half the spare width, e.g. 100 for an 800 px page in a 1000 px view.
     */
    int centerOffset = -1;
    /**
     * Keeps the argument exactly as passed, -1 included, because it is stored before the local
     * default of 0 is applied.
     */
    int initialSpreadIndex;

    /**
     * Gets onAnimationStart when the smooth scroll begins and onAnimationEnd from its completion
     * runnable, both with a null Animation.
     */
    Animation.AnimationListener animationListener;

    @SuppressLint("NewApi")
    public DocumentPagerView(Context context, AVEDocument document,
                             int initialGroupIndex, int initialPageIndex, int initialSpreadIndex,
                             int endGroupIndex, int endPageIndex, int endSpreadIndex) {
        super(context);

        setRecycleBin(new RecycleBin());

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Both positions in one group scroll vertically through that group's pages; positions in
        // different groups scroll horizontally, matching how PageIterator steps through groups.
        DirectionalPager.Orientation orientation = initialGroupIndex == endGroupIndex
                ? DirectionalPager.Orientation.VERTICAL : DirectionalPager.Orientation.HORIZONTAL;

        setOrientation(orientation, false, false);
        setCellSpacing(4);
        setOverScrollEnabled(false);

        // Replaces the pager's scroller so the smooth scroll eases in and out.
        scroller = new OverScroller(context, new AccelerateDecelerateInterpolator());
        this.initialSpreadIndex = initialSpreadIndex;

        this.document = document;

        // An unset page index of -1 becomes 0, the group's first page, before the end page is
        // looked up.
        if (endPageIndex == -1) endPageIndex = 0;

        Page endPage = document.getPage(context, endGroupIndex, endPageIndex);

        if (initialSpreadIndex == -1) initialSpreadIndex = 0;
        // With left-to-right reading, going from group 2 to 5 gives index 0 and going from 5 to 2
        // gives the last page index; right-to-left flips the group test, so 5 to 2 gives 0.
        if (endSpreadIndex == -1) {
            int lastPageIndex = isSpread(endPage) ? ((Spread)endPage).getPages().size() - 1 : 0;  // Default to the last position relative to the reading direction
            endSpreadIndex = (document.isRightToLeft() ? initialGroupIndex > endGroupIndex : initialGroupIndex <= endGroupIndex) ? 0 : lastPageIndex;
        }

        PagePosition start = new PagePosition(initialGroupIndex, initialPageIndex, initialSpreadIndex);
        PagePosition end = new PagePosition(endGroupIndex, endPageIndex, endSpreadIndex);

        // compareTo weights group, page and spread index, so start (2,0,0) against end (1,5,3)
        // gives 1000000 − 5000 − 3 > 0 and the view runs backwards.
        reversed = start.compareTo(end) > 0;

        setLayoutDirectionCompat(document.isRightToLeft() ? LayoutDirectionCompat.Directions.RTL : LayoutDirectionCompat.Directions.LTR);

        setAdapter(pageAdapter = new PageAdapter(start, end, document.isRightToLeft()));
    }

    /**
     * Returns the page's group string, or its preview when that is empty, and null for a null
     * page; callers use the result as an image file path and test it for ";".
     */
    private static String getPageLabel(Page page) {
        String label = null;
        if (page != null) {
            label = page.getGroup();
            if (TextUtils.isEmpty(label)) label = page.getPreview();
        }
        return label;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Cell offsets depend on the measured size, so the jump waits for layout, and the flag
        // stops later layouts from restarting the animation.
        if (!laidOut) {
            scrollToOffset(pageAdapter.getEndScroll());

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The menu bar colour fills the background while cells scroll past; the
                        // completion runnable sets it back to transparent.
                        setBackgroundColor(document.getMenuBar().getBackgroundColor());
                        if (animationListener != null) {

                            animationListener.onAnimationStart(null);

                            // The duration grows with the cell count: seven cells take 700 ms.
                            smoothScrollToOffset(pageAdapter.getStartScroll(), getAdapter().getCount() * 100, new Runnable() {
                                @Override
                                public void run() {
                                    setBackgroundColor(Color.TRANSPARENT);
                                    if (animationListener != null)
                                        animationListener.onAnimationEnd(null);
                                }
                            });
                        }
                    } catch (NullPointerException npe) {
                        // A null pointer in this step, for example when getMenuBar returns null,
                        // is rethrown in debug builds and only printed otherwise, leaving the view
                        // where it was.
                        if (EngineConfig.DEBUG) {
                            throw npe;
                        }
                        npe.printStackTrace();
                    }
                }
            }, 50);

            laidOut = true;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced to EXACTLY with the offered sizes, so the pager takes the
        // full space it is given.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        PageItem spreadItem = pageAdapter.findSpreadItem();

        // Fits the spread, or the single page, inside the view at its aspect ratio: a 1000×1400
        // page in a 1200×1400 view gives ratios 1.2 and 1.0, so it is drawn 1000 wide with 100 px
        // padding on each side.
        Constants.Size spreadSize = spreadItem.spread != null ? spreadItem.spread.getSize() : spreadItem.page.getSize();
        float widthRatio = (float) width / (float) spreadSize.width;
        float heightRatio = (float) height / (float) spreadSize.height;
        float minRatio = Math.min(heightRatio, widthRatio);
        int expectedWidth = (int) (spreadSize.width * (double) minRatio);
        int expectedHeight = (int) (spreadSize.height * (double) minRatio);

        boolean usePadding = true;

        // Only items built in spread view carry both a page and its spread, and the adapter turns
        // spread view on in portrait.
        if (spreadItem.spread != null && spreadItem.page != null) {

            // Widths are scaled to the view height: a 1600×1400 spread of 800 px pages in a
            // 1000×1400 view overflows while one page fits, so centerOffset becomes 100 and cells
            // take 0.8 of the width instead of padding.
            int pageWidth = (int) (spreadItem.page.getSize().width * (double) heightRatio);
            int spreadWidth = (int) (spreadItem.spread.getSize().width * (double) heightRatio);

            if (width > 0 && spreadWidth > width && pageWidth < width) {
                centerOffset = (width - pageWidth) / 2;
                setCellRatio((float) pageWidth / width);
                usePadding = false;
            }
        }

        if (usePadding)
            // adjust padding to fit the image
            if (expectedWidth <= width) {
                int xPadding = (width - expectedWidth) / 2;
                setPadding(xPadding, 0, xPadding, 0);
            } else {
                int yPadding = (height - expectedHeight) / 2;
                setPadding(0, yPadding, 0, yPadding);
            }
    }

    /**
     * A Spread with one page or none counts as a plain page, and null is never a spread, so
     * callers can pass item.spread without a null check.
     */
    private static boolean isSpread(Page p) {
        return p instanceof Spread && ((Spread) p).getPages().size() > 1;
    }

    /**
     * Consumes every touch without passing it to the pager, so the user cannot drag or fling it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private class PageAdapter extends BaseAdapter {

        /**
         * Cells in scroll order, from the lower to the higher of the two positions.
         */
        List<PageItem> items = new ArrayList<>();
        /**
         * Fixed once construction ends; it decides which view class getView creates, so recycled
         * views always match the mode.
         */
        boolean spreadMode;

        public PageAdapter(PagePosition start, PagePosition end, boolean backward) {
            // Spread mode needs landscape and a ";" in the start, end or any item label; labels
            // are read from whole pages through resolveItem(false).
            boolean portrait = DeviceUtils.isInPortrait(getContext());

            String startLabel = getPageLabel(start.resolveItem(false).page);
            String endLabel = getPageLabel(end.resolveItem(false).page);
            spreadMode = !portrait && ((startLabel != null && startLabel.contains(";"))
                    || (endLabel != null && endLabel.contains(";")));

            // Portrait is passed as the spread-view flag, so in portrait each page of a multi-page
            // spread becomes its own cell; right-to-left documents step through spreads backwards.
            PageIterator iterator = new PageIterator(start, end, portrait, backward);
            while (iterator.hasNext()) {
                PageItem item = iterator.next();
                items.add(item);

                String label = getPageLabel(item.page);
                spreadMode = spreadMode || (label != null && label.contains(";"));
            }
        }

        /**
         * Return an item we will use to find spreads
         */
        public PageItem findSpreadItem() {
            // Needs at least one item. Checks the first and last items, spread before page, then
            // positions from 1 while below count − 2, and falls back to the first item when none
            // is a spread.
            PageItem pageItem = (PageItem) getItem(0);
            PageItem fpageItem = (PageItem) getItem(getCount() - 1);

            if (pageItem.spread != null && isSpread(pageItem.spread)) return pageItem;
            else if (fpageItem.spread != null && isSpread(fpageItem.spread)) return fpageItem;
            else if (isSpread(pageItem.page)) return pageItem;
            else if (isSpread(fpageItem.page)) return fpageItem;

            int count = getCount() - 2;
            for (int pos = 1; pos < count; ++pos) {
                PageItem item = (PageItem) getItem(pos);
                if (item.spread != null && isSpread(item.spread))
                    return item;
                else if (isSpread(item.page))
                    return item;
            }

            return pageItem;
        }

        public int getStartScroll() {
            // Picks the end position's cell: the last one when the list runs from start to end,
            // the first when reversed.
            int position = reversed ? 0 : (getCount() - 1);

            int scroll = getCellOffset(position);

            if (centerOffset != -1) {
                PageItem item = (PageItem) getItem(position);
                PageItem spreadItem = findSpreadItem();

                if (spreadItem != null) {
                    // Shifts by half the spare width toward the page's side, the spread's first page left and
                    // the others right, so a single page of a wide spread is centred.
                    if (isSpread(item.spread)) {
                        boolean backward = item.spread.getPages().indexOf(item.page) == 0;
                        scroll += backward ? -centerOffset : centerOffset;
                    }
                }
            }

            return scroll;
        }

        public int getEndScroll() {
            // Picks the start position's cell, the one onLayout jumps to before animating.
            int position = reversed ? (getCount() - 1) : 0;

            int scroll = getCellOffset(position);

            if (centerOffset != -1) {
                PageItem item = (PageItem) getItem(position);
                PageItem spreadItem = findSpreadItem();
                // The shift applies only once onMeasure has set centerOffset; the page's index in
                // its spread sets the sign, the first page moving by −centerOffset.
                if (spreadItem.spread != null) {
                    if (isSpread(item.spread)) {
                        boolean forward = item.spread.getPages().indexOf(item.page) != 0;
                        scroll += forward ? centerOffset : -centerOffset;
                    }
                }
            }

            return scroll;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // PageItem does not override hashCode, so ids come from object identity.
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PageItem item = (PageItem) getItem(position);

            // A recycled view is reused as it is; its class is right because spreadMode does not
            // change after construction.
            View view = convertView;
            if (view == null) {
                if (spreadMode) {
                    view = new SpreadPageView(getContext());
                } else {
                    view = new PageImageView(getContext());
                }
            }

            PageBinder binder = (PageBinder) view;

            binder.bind(item);

            return view;
        }
    }

    /**
     * One cell: the page to draw and, in spread view, the multi-page spread it belongs to, null
     * otherwise.
     */
    static class PageItem {
        Page page;
        Spread spread;

        public PageItem(Page page, Spread spread) {
            this.page = page;
            this.spread = spread;
        }
    }

    protected class PagePosition implements Comparable<PagePosition> {

        int groupIndex, pageIndex, spreadIndex;

        public PagePosition(int groupIndex, int pageIndex, int spreadIndex) {
            this.groupIndex = groupIndex;
            this.pageIndex = pageIndex;
            this.spreadIndex = spreadIndex;
        }

        @Override
        public int compareTo(PagePosition another) {
            // Orders by group, then page, then spread index, e.g. (1,2,0) against (1,0,5) gives
            // 2000 − 5 = 1995 > 0; this holds while page and spread differences stay below 1000.
            return (groupIndex - another.groupIndex) * 1000000
                    + (pageIndex - another.pageIndex) * 1000
                    + (spreadIndex - another.spreadIndex);
        }

        /**
         * Without spread view, or for a page that is not a multi-page spread, returns the whole
         * page with no spread. Otherwise returns the spread's page at spreadIndex with the spread,
         * or its first page when the index is past the end; spreadIndex must not be negative.
         */
        public PageItem resolveItem(boolean spreadView) {
            PagePosition pos = this;
            Page page = document.getPage(getContext(), pos.groupIndex, pos.pageIndex);

            if (spreadView && isSpread(page)) {
                Spread spread = (Spread) page;

                if (pos.spreadIndex >= spread.getPages().size()) { // out of spread
                    return spread.getPages().isEmpty() ? new PageItem(spread, null) : new PageItem(spread.getPages().get(0), spread);
                }

                return spread.getPages().isEmpty() ? new PageItem(spread, null) : new PageItem(spread.getPages().get(pos.spreadIndex), spread);
            }

            return new PageItem(page, null);
        }

        /**
         * A separate copy lets the iterator move its cursor without changing the position it
         * started from.
         */
        @Override
        public PagePosition clone() {
            return new PagePosition(groupIndex, pageIndex, spreadIndex);
        }

        @Override
        public String toString() {
            return "Position[" + groupIndex + ", " + pageIndex + ", " + spreadIndex + "]";
        }
    }

    protected class PageIterator implements Iterator<PageItem> {

        boolean backward, spreadView;
        /**
         * current is the cursor next advances; from and to are the sorted ends, from never after
         * to.
         */
        PagePosition current;
        PagePosition from, to;
        boolean flipped;

        public PageIterator(PagePosition from, PagePosition to, boolean spreadView, boolean backward) {
            if (from.compareTo(to) < 0) {
                this.from = from;
                this.to = to;
            } else {
                this.from = to;
                this.to = from;
                flipped = true;
            }
            this.backward = backward;
            this.spreadView = spreadView;

            this.current = this.from.clone();

            // The parameters shadow the fields here, and in both branches the test comes down to
            // the lower position's spread index being non-zero; the cursor then starts at the last
            // page of that spread, e.g. 2 instead of 1 in a three-page spread.
            if (spreadView && backward) {
                boolean forward = from.compareTo(to) < 0;
                boolean fromEnd = forward && from.spreadIndex == 0;
                boolean toEnd = !forward && to.spreadIndex == 0;
                if (!fromEnd && !toEnd) {
                    Page page = current.resolveItem(false).page;
                    if (isSpread(page))
                        current.spreadIndex = ((Spread) page).getPages().size() - 1; // we want the last page of the first spread
                }
            }
        }

        @Override
        public boolean hasNext() {
            // Within one group the iterator walks page indexes up to to.pageIndex and does not
            // step the spread index.
            if (isSamePage()) {
                return current.pageIndex <= to.pageIndex;
            } else {
                // Across groups the last group ends by spread index: counting down until below
                // to.spreadIndex backwards, up until above it forwards; without spread view
                // iteration stops after to.groupIndex.
                if(spreadView && backward){
                    boolean hasNext = current.groupIndex == to.groupIndex ? current.spreadIndex >= to.spreadIndex : current.groupIndex <= to.groupIndex;

                    return hasNext;
                } else if (spreadView) {
                    boolean hasNext = current.groupIndex == to.groupIndex ? current.spreadIndex <= to.spreadIndex : current.groupIndex <= to.groupIndex;

                    return hasNext;
                } else
                    return current.groupIndex <= to.groupIndex;
            }
        }

        @Override
        public PageItem next() {
            // The item is resolved before the cursor moves, so each call returns the current
            // position and then prepares the next.
            PageItem item = current.resolveItem(spreadView);
            if (isSamePage()) {
                current.pageIndex++;

                // Ranges over six pages are cut: from 0 to 20 the iterator yields 0, 1 and 2, the
                // cursor jumps from 3 to 17, then it yields 17 to 20, seven items in all.
                if (Math.abs(to.pageIndex - from.pageIndex) > 6) {
                    if (Math.abs(current.pageIndex - from.pageIndex) == 3) {
                        current.pageIndex = to.pageIndex - 3;
                    }
                }
            } else {
                // A spread is walked page by page before the group changes: forwards from index 0
                // up, backwards from the last index down, with each new group starting at its last
                // spread page.
                if (spreadView && item.spread != null) {
                    if (!backward) {
                        current.spreadIndex++;
                        if (current.spreadIndex >= item.spread.getPages().size()) {
                            current.groupIndex++;
                            current.spreadIndex = 0;
                        }
                    } else {
                        current.spreadIndex--;
                        if (current.spreadIndex < 0) {
                            current.groupIndex++;
                            current.spreadIndex = 0;
                            Page page = current.resolveItem(false).page;
                            if (isSpread(page))
                                current.spreadIndex = ((Spread) page).getPages().size() - 1; // we want the last page of the first spread
                        }
                    }
                } else { // no spread
                    // Plain pages move one group per call; going backwards, a spread entered this
                    // way also starts at its last page.
                    current.groupIndex++;
                    current.spreadIndex = 0;
                    Page page = current.resolveItem(false).page;
                    if (backward && isSpread(page))
                        current.spreadIndex = ((Spread) page).getPages().size() - 1; // we want the last page of the first spread
                }

                // The same cut for groups: from group 0 to 10 the cursor jumps from group 3 to 7.
                if (Math.abs(to.groupIndex - from.groupIndex) > 6) {
                    if (Math.abs(current.groupIndex - from.groupIndex) == 3) {
                        current.groupIndex = to.groupIndex - 3;
                    }
                }

                // if next group is same as last one, do the rest quick an dirty
                if (current.groupIndex == to.groupIndex) {
                    // Every group between the ends is shown at page 0; only the target group uses
                    // to.pageIndex.
                    current.pageIndex = to.pageIndex;
                } else {
                    current.pageIndex = 0;
                }
            }

            return item;
        }

        /**
         * True when both ends are in one group, which makes the iterator step pages instead of
         * groups.
         */
        private boolean isSamePage() {
            return from.groupIndex == to.groupIndex;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException(
                    "You can't delete page from the model with this iterator..");
        }
    }

    /**
     * Must be set before the delayed step of the first layout runs, or no scroll is started.
     */
    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    interface PageBinder {
        void bind(PageItem item);
    }

    /**
     * Lays out every page of a spread side by side in a horizontal LinearLayout, each child taking
     * an equal share through weight 1.
     */
    protected static class SpreadPageView extends LinearLayout implements PageBinder {

        public SpreadPageView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void bind(PageItem item) {
            // A Spread binds each of its pages; any other page type is shown as a single page.
            List<Page> pages = item.page instanceof Spread ? ((Spread) item.page).getPages() : Collections.singletonList(item.page);
            // Children are created only when more are needed and are kept for later binds; surplus
            // ones are hidden.
            int curpage = getChildCount();

            while (curpage < pages.size()) {
                // With several pages the first child anchors to its end and the rest to their
                // start, so the pages meet in the middle; a single page is centred.
                Matrix.ScaleToFit anchor = pages.size() > 1 ? curpage == 0 ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.START : Matrix.ScaleToFit.CENTER ;
                PageImageView pageView = new PageImageView(getContext(), anchor);
                pageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
                addView(pageView);
                curpage++;
            }

            for (int i = pages.size(); i < getChildCount(); ++i) {
                getChildAt(i).setVisibility(GONE);
            }

            // Each page is bound without its spread, so PageImageView loads that page's own label
            // as its image.
            for (int i = 0; i < pages.size(); ++i) {
                ((PageImageView) getChildAt(i)).bind(new PageItem(pages.get(i), null));
            }
        }
    }

    /**
     * Draws one page image from a local file path through the drawee hierarchy, optionally cropped
     * to one page of a spread image.
     */
    protected static class PageImageView extends AESSimpleDraweeView implements PageBinder {

        PageItem item;

        public PageImageView(Context context, final Matrix.ScaleToFit anchor) {
            super(context);
            // No fade, so images appear at once during the scroll; the anchor sets the starting
            // scale type, with FIT_CENTER when it is null.
            setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .setFadeDuration(0)
                    .setActualImageScaleType( anchor != null ? toHierarchyScale( anchor) : ScalingUtils.ScaleType.FIT_CENTER )
                    .build());
        }

        public PageImageView(Context context) {
            this(context, null);
        }

        @Override
        public void bind(PageItem item) {
            // Each bind starts from FIT_CENTER, so a crop set by an earlier spread binding does
            // not carry over to a recycled view.
            getHierarchy().setActualImageScaleType( ScalingUtils.ScaleType.FIT_CENTER );
            this.item = item;

            String path;

            if( item.spread != null ){

                path = DocumentPagerView.getPageLabel( item.spread );

                // A label with ";", or no label, means each page has its own image. Otherwise the
                // spread is one image, cropped around this page.
                if( path == null || path.contains(";") ){

                    path = DocumentPagerView.getPageLabel(item.page);
                
                } else {

                    getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

                    int index = item.spread.indexOfPage(item.page);

                    // The image is split into equal horizontal parts, one per page: in a two-page
                    // spread page 1 gets focus x = 1 × 0.5 + 0.25 = 0.75.
                    float partRange = 1.0f / item.spread.getPages().size();

                    // focus on the part of the spread image that shows this page
                    getHierarchy().setActualImageFocusPoint(new PointF(index * partRange + partRange / 2, 0.5f));
                }

            } else {

                path = DocumentPagerView.getPageLabel(item.page);
            
            }

            // The label is read as a local file path; an empty or null label clears the image.
            if (!TextUtils.isEmpty(path)) {

                setImageURI(Uri.fromFile(new File(path)));

            } else {

                setImageURI((String)null);
            
            }
        }

        /**
         * END and START map to FIT_END and FIT_START; CENTER, FILL and any other value map to
         * FIT_CENTER.
         */
        ScalingUtils.ScaleType toHierarchyScale( Matrix.ScaleToFit anchor){
            
            switch (anchor) {

                case END: return ScalingUtils.ScaleType.FIT_END;
                case START: return ScalingUtils.ScaleType.FIT_START;

                case CENTER:
                case FILL:
                default:
                    return ScalingUtils.ScaleType.FIT_CENTER;
            }

        }
    }
}
