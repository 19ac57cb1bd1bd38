/*
 * Lays adapter views out as a strip of equal cells and scrolls it by one logical offset. onLayout
 * derives cellSize from cellRatio and the padded length. applyOffset turns the offset into the
 * view's scroll, and the resulting onScrollChanged, like onLayout itself, calls fillCells, which
 * attaches the cells in view and drops the rest. A drag moves the same offset and then hands over
 * to release, which bounces, snaps or flings through the OverScroller that computeScroll drains.
 * Scroll requests made before the first layout are parked and replayed by onLayout.
 */
package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of cells laid out along one axis, fed by a ListAdapter. Each cell takes cellRatio of the
 * pager's inner length, cells stand cellSpacing apart. It scrolls by touch, snaps to cells, flings,
 * may overscroll past its edges, and lays out right to left for RTL documents. Cells leaving the
 * screen go to a RecycleBin; a cell that is itself a DirectionalPager is kept in childPagers by
 * position (Directional2DPager builds its columns so).
 *
 * Offsets: the logical offset 0 shows the first cell at the start (left, right in RTL, top). A
 * "scroll" value (getCellOffset, scrollToOffset) is the view's own scroll coordinate.
 */
public class DirectionalPager extends AdapterView<ListAdapter> implements LayoutDirectionCompat.DirectionAware {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public interface OnCellChangeListener {
        void onCellRemoved(int index, View view, DirectionalPager pager);
        void onCellAdded(int index, View view, DirectionalPager pager);
    }

    public interface OnScrollChangeListener {
        /**
         * @param firstPosition first visible cell
         * @param offset        scroll distance from the pager's minimum scroll
         */
        void onScrollChanged(int firstPosition, int offset, DirectionalPager pager);
    }

    /**
     * Views put aside for reuse as convert views.
     */
    public static class RecycleBin {
        public final List<View> views = new ArrayList<>();

        public void add(View view) {
            // The check keeps a view from being stored twice, so get cannot hand one view to two
            // cells.
            if (!views.contains(view)) {
                views.add(view);
            }
        }

        public View get() {
            // Last in, first out; null when empty, and addCell then passes null so the adapter
            // makes a new view.
            return views.isEmpty() ? null : views.remove(views.size() - 1);
        }
    }

    /**
     * Milliseconds for both snap and bounce-back animations, whatever the distance.
     */
    private static final int SNAP_DURATION = 300;

    protected Orientation orientation = Orientation.HORIZONTAL;
    /**
     * Only the main axis's flag is read: mayOverScroll checks edgeY when vertical and edgeX
     * otherwise.
     */
    protected boolean edgeX = true, edgeY = true;
    protected boolean overScrollEnabled = true;
    protected boolean snapEnabled = true;
    protected boolean swipeEnabled = true;
    protected boolean recycleEnabled = true;
    /**
     * Only the main axis's flag matters: when it is false no drag starts and onTouchEvent returns
     * false, leaving the gesture to the parent.
     */
    protected boolean horizontalEnabled = true, verticalEnabled = true;
    /**
     * Fraction of the padded main length each cell takes; 0.5 on an 800 px inner width gives 400
     * px cells, two per screen.
     */
    protected float cellRatio = 1.f;
    protected int cellSpacing = 0;
    /**
     * Least fling velocity (pixels per second) that moves on to the next cell; 0 for the system's.
     */
    protected int velocity = 0;
    /**
     * Selected cell
     */
    protected int index = 0;

    protected ListAdapter adapter;
    protected RecycleBin recycleBin = new RecycleBin();
    /**
     * Bin of cells that are pagers themselves; null unless a subclass sets it.
     */
    protected RecycleBin childRecycleBin;
    /**
     * Kept in step with cells by addCell and removeCell, keyed by adapter position.
     */
    protected final SparseArray<DirectionalPager> childPagers = new SparseArray<>();
    protected OverScroller scroller;

    protected final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the data stale; the cells are dropped on the next onLayout, so several
            // notifications in a row cost one rebuild.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    /**
     * Attached cells keyed by adapter position; after fillCells only the range it computed
     * remains.
     */
    private final SparseArray<View> cells = new SparseArray<>();
    /**
     * Actions queued by whenCellReady per position, run once by addCell when that cell is built.
     */
    private final SparseArray<List<Runnable>> cellReadyActions = new SparseArray<>();
    private LayoutDirectionCompat.Directions layoutDirection = LayoutDirectionCompat.Directions.LTR;
    private OnCellChangeListener cellChangeListener;
    private OnScrollChangeListener scrollChangeListener;
    private boolean dataChanged;
    /**
     * Logical offset, 0 at the first cell and maxOffset at the far edge; it leaves that range only
     * while an overscroll drag or bounce is in progress.
     */
    private int offset;
    private int cellSize;
    /**
     * -1 means none; set when a scroll is asked for while cellSize is still 0.
     */
    private int pendingPage = -1;
    private boolean pendingAnimated;
    /**
     * 0 and -1 mark an empty range, the same values clearCells resets them to.
     */
    private int firstVisible, lastVisible = -1;
    /**
     * Set only by smoothScrollToOffset and run once by computeScroll after the scroller stops.
     */
    private Runnable scrollEndAction;

    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downX, downY, lastX, lastY;
    /**
     * Shared by the intercept and touch paths, and read by onLayout so a drag past an edge is not
     * clamped mid-gesture.
     */
    private boolean dragging;

    public DirectionalPager(Context context) {
        this(context, null);
    }

    public DirectionalPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectionalPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    /*
     * Settings
     */

    /**
     * Sets the axis, and whether the pager may bounce past its edges horizontally and vertically.
     */
    public void setOrientation(Orientation orientation, boolean edgeX, boolean edgeY) {
        this.orientation = orientation;
        this.edgeX = edgeX;
        this.edgeY = edgeY;
        // Orientation changes every cell's geometry, so all cells are dropped and rebuilt on the
        // next layout.
        relayoutCells();
    }

    public void setOverScrollEnabled(boolean enabled) {
        overScrollEnabled = enabled;
    }

    public void setSnapEnabled(boolean enabled) {
        snapEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setRecycleEnabled(boolean enabled) {
        recycleEnabled = enabled;
    }

    /**
     * Whether touch drags scroll the pager along each axis; a blocked axis leaves the drag to the
     * parent.
     */
    public void setAxesEnabled(boolean horizontalEnabled, boolean verticalEnabled) {
        this.horizontalEnabled = horizontalEnabled;
        this.verticalEnabled = verticalEnabled;
    }

    public void setCellRatio(float ratio) {
        if (ratio != cellRatio) {
            cellRatio = ratio;
            // Existing cells are only re-measured and re-placed by onLayout, not rebuilt from the
            // adapter.
            requestLayout();
        }
    }

    public void setCellSpacing(int spacing) {
        if (spacing != cellSpacing) {
            cellSpacing = spacing;
            requestLayout();
        }
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }

    public void setScrollBarEnabled(Orientation orientation, boolean enabled, boolean fading) {
        if (orientation == Orientation.HORIZONTAL) {
            setHorizontalScrollBarEnabled(enabled);
        } else {
            setVerticalScrollBarEnabled(enabled);
        }
        setScrollbarFadingEnabled(fading);
    }

    public void setLayoutDirectionCompat(LayoutDirectionCompat.Directions direction) {
        layoutDirection = direction;
        relayoutCells();
    }

    @Override
    public LayoutDirectionCompat.Directions getLayoutDirectionCompat() {
        return layoutDirection;
    }

    public void setRecycleBin(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
    }

    public void setOnCellChangeListener(OnCellChangeListener listener) {
        cellChangeListener = listener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    /*
     * Adapter
     */

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its notifications no longer force layouts here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        // Cells of the old adapter go to the bins before the swap; the next layout fills from the
        // new adapter.
        clearCells();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // The new content starts at the first cell, and any running animation is stopped so it
        // cannot move it.
        index = 0;
        offset = 0;
        scroller.abortAnimation();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return cells.get(index);
    }

    /**
     * Shows the given cell at once, the cells built again from the adapter (a column that
     * Directional2DPager reuses for another row shows that row's cells).
     */
    @Override
    public void setSelection(int position) {
        // Cells are cleared first so the adapter is asked again for each visible position, even
        // one already shown.
        relayoutCells();
        scrollToPage(position);
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstVisible;
    }

    @Override
    public int getLastVisiblePosition() {
        return lastVisible;
    }

    /*
     * Geometry
     */

    private boolean isVertical() {
        return orientation == Orientation.VERTICAL;
    }

    private boolean isRtl() {
        // Right-to-left applies only to horizontal pagers; a vertical pager runs top to bottom in
        // either direction.
        return !isVertical() && LayoutDirectionCompat.resolveLayoutDirection(this, null) == LayoutDirectionCompat.Directions.RTL;
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int innerLength(int width, int height) {
        return isVertical() ? height - getPaddingTop() - getPaddingBottom() : width - getPaddingLeft() - getPaddingRight();
    }

    private int crossLength() {
        return isVertical() ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int stride() {
        return cellSize + cellSpacing;
    }

    private int maxOffset() {
        int count = getCount();
        // Strip length minus the visible length: 5 cells of 400 px with 20 px spacing in an 800 px
        // inner width give 5*420-20-800 = 1280; 0 when everything fits.
        return count == 0 ? 0 : Math.max(0, count * stride() - cellSpacing - innerLength(getWidth(), getHeight()));
    }

    private int clampOffset(int value) {
        return Math.max(0, Math.min(value, maxOffset()));
    }

    /** Logical offset to the view's scroll coordinate on the main axis. */
    private int toScroll(int value) {
        if (isVertical()) return value - getPaddingTop();
        // Cells are laid out from content coordinate 0, so padding is applied through the scroll:
        // with paddingLeft 16, offset 0 gives scrollX -16 and the first cell appears 16 px from
        // the left. In RTL a larger offset gives a smaller scroll value.
        return isRtl() ? getPaddingRight() - value : value - getPaddingLeft();
    }

    private int fromScroll(int scroll) {
        if (isVertical()) return scroll + getPaddingTop();
        // Exact inverse of toScroll in every case, e.g. in RTL paddingRight - (paddingRight - v) =
        // v.
        return isRtl() ? getPaddingRight() - scroll : scroll + getPaddingLeft();
    }

    public int getMeasuredCellSize() {
        return cellSize;
    }

    /**
     * Position of a cell's leading edge along the main axis, in content coordinates; in RTL it is
     * relative to the right edge of the pager (add the width to get content coordinates).
     */
    public int getCellPosition(int position) {
        // With stride 420 and cellSize 400, RTL cell 1 gives -820, so in a 1000 px wide pager its
        // left edge is at 180.
        return isRtl() ? -position * stride() - cellSize : position * stride();
    }

    /**
     * The scroll value that shows the given cell at the start of the pager.
     */
    public int getCellOffset(int position) {
        // Not clamped: cell 2 with stride 420 and paddingLeft 16 gives 824 in LTR, and positions
        // near the end may lie past the far edge.
        return toScroll(position * stride());
    }

    /**
     * The least scroll value the pager takes between its two edges.
     */
    public int getMeasuredMinimumScroll() {
        // Both ends are compared because in RTL the scroll value falls as the offset grows: with
        // no padding and maxOffset 1280, the values are 0 and -1280, so -1280.
        return Math.min(toScroll(0), toScroll(maxOffset()));
    }

    /*
     * Scrolling
     */

    private void applyOffset(int value) {
        offset = value;
        int scroll = toScroll(value);
        if (isVertical()) {
            scrollTo(0, scroll);
        } else {
            scrollTo(scroll, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        fillCells();
        if (scrollChangeListener != null) {
            int scroll = isVertical() ? t : l;
            // The listener gets the distance from the minimum scroll, not the logical offset; in
            // the RTL example above offset 0 is reported as 1280.
            scrollChangeListener.onScrollChanged(firstVisible, scroll - getMeasuredMinimumScroll(), this);
        }
    }

    public void scrollToOffset(int scroll) {
        scroller.abortAnimation();
        // Not clamped, so callers can place the pager past its edges.
        applyOffset(fromScroll(scroll));
    }

    public void smoothScrollToOffset(int scroll, int duration, Runnable onEnd) {
        scroller.abortAnimation();
        int target = fromScroll(scroll);
        scrollEndAction = onEnd;
        // The scroller's x runs in logical offsets, which computeScroll hands straight to
        // applyOffset; its y stays 0.
        scroller.startScroll(offset, 0, target - offset, 0, duration);
        postInvalidateOnAnimation();
    }

    private void smoothScrollTo(int target) {
        scroller.abortAnimation();
        scroller.startScroll(offset, 0, target - offset, 0, SNAP_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's position and asks for another frame while it runs;
        // once it stops, the end action is cleared before it runs so that action may start a new
        // scroll with its own.
        if (scroller.computeScrollOffset()) {
            applyOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        } else if (scrollEndAction != null) {
            Runnable action = scrollEndAction;
            scrollEndAction = null;
            action.run();
        }
    }

    /**
     * Shows the given cell at once.
     */
    public void scrollToPage(int position) {
        index = position;
        // With no cell size every cell's offset would be 0, so the request is parked and onLayout
        // replays it once the size is known.
        if (cellSize <= 0) {
            pendingPage = position;
            pendingAnimated = false;
            requestLayout();
            return;
        }
        scroller.abortAnimation();
        // Clamping stops at the far edge: with 400 px cells, 20 px spacing, an 800 px inner width
        // and 5 cells, cell 4 asks for 1680 but gets 1280, so cell 3 stays in view beside it.
        applyOffset(clampOffset(position * stride()));
    }

    /**
     * Selects the given cell, scrolling to it with an animation.
     */
    public void selectCell(int position) {
        index = position;
        if (cellSize <= 0) {
            pendingPage = position;
            pendingAnimated = true;
            requestLayout();
            return;
        }
        smoothScrollTo(clampOffset(position * stride()));
    }

    /**
     * Runs the action once the cell at the given position is in the pager, selecting that cell
     * to bring it in if it is not there yet.
     */
    public void whenCellReady(int position, Runnable action) {
        // An attached cell runs the action at once, on the calling thread.
        if (cells.get(position) != null) {
            action.run();
            return;
        }
        List<Runnable> actions = cellReadyActions.get(position);
        if (actions == null) {
            actions = new ArrayList<>();
            cellReadyActions.put(position, actions);
        }
        actions.add(action);
        // As the animation passes, fillCells builds the cell and addCell runs the queued actions.
        selectCell(position);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Range covers the whole strip and the offset is logical: in the 5-cell example the range
        // is 1280+800 = 2080, of which 800 are shown.
        return isVertical() ? super.computeHorizontalScrollRange() : maxOffset() + innerLength(getWidth(), getHeight());
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return isVertical() ? super.computeHorizontalScrollOffset() : offset;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return isVertical() ? super.computeHorizontalScrollExtent() : innerLength(getWidth(), getHeight());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? maxOffset() + innerLength(getWidth(), getHeight()) : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return isVertical() ? offset : super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return isVertical() ? innerLength(getWidth(), getHeight()) : super.computeVerticalScrollExtent();
    }

    /*
     * Cells
     */

    /**
     * Removes every cell, recycling them.
     */
    public void clearCells() {
        // Backwards, because removeCell deletes entries from cells during the loop.
        for (int i = cells.size() - 1; i >= 0; i--) {
            removeCell(cells.keyAt(i));
        }
        childPagers.clear();
        firstVisible = 0;
        lastVisible = -1;
    }

    private void relayoutCells() {
        clearCells();
        requestLayout();
    }

    private void fillCells() {
        int count = getCount();
        // Nothing can be shown with no items or no size yet, so every cell goes.
        if (count == 0 || cellSize <= 0) {
            clearCells();
            return;
        }
        int stride = stride();
        // With offset 500, stride 420 and an 800 px inner length, first = 1 and last =
        // floor(1299/420) = 3. Both are clamped into 0..count-1, which also covers offsets past
        // either edge.
        int first = Math.max(0, Math.min(count - 1, Math.floorDiv(offset, stride)));
        int last = Math.max(0, Math.min(count - 1, Math.floorDiv(offset + innerLength(getWidth(), getHeight()) - 1, stride)));
        // Cells leaving the range are removed before new ones are added, so their views are in the
        // bin when addCell asks for convert views.
        for (int i = cells.size() - 1; i >= 0; i--) {
            int position = cells.keyAt(i);
            if (position < first || position > last) {
                removeCell(position);
            }
        }
        firstVisible = first;
        lastVisible = last;
        for (int position = first; position <= last; position++) {
            if (cells.get(position) == null) {
                addCell(position);
            }
        }
        invalidate();
    }

    private void addCell(int position) {
        // A subclass's childRecycleBin is used whenever set, whatever recycleEnabled says.
        RecycleBin bin = childRecycleBin != null ? childRecycleBin : recycleEnabled ? recycleBin : null;
        View convertView = bin != null ? bin.get() : null;
        View view = adapter.getView(position, convertView, this);
        // When the adapter ignores the convert view, that view returns to the bin instead of being
        // lost.
        if (convertView != null && view != convertView) {
            bin.add(convertView);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        // The view is added without requesting a layout, since this runs during scrolling and
        // layout; layoutCell measures and places it by hand just below.
        addViewInLayout(view, -1, params, true);
        cells.put(position, view);
        if (view instanceof DirectionalPager) {
            childPagers.put(position, (DirectionalPager) view);
        }
        layoutCell(position, view);
        if (cellChangeListener != null) {
            cellChangeListener.onCellAdded(position, view, this);
        }
        // The list is removed before running, so each queued action runs only once.
        List<Runnable> actions = cellReadyActions.get(position);
        if (actions != null) {
            cellReadyActions.remove(position);
            for (Runnable action : actions) {
                action.run();
            }
        }
    }

    private void removeCell(int position) {
        View view = cells.get(position);
        cells.remove(position);
        if (view == null) return;
        if (view instanceof DirectionalPager) {
            childPagers.remove(position);
        }
        // Removal, like addition, skips requesting a new layout pass.
        removeViewInLayout(view);
        if (cellChangeListener != null) {
            cellChangeListener.onCellRemoved(position, view, this);
        }
        // Pager cells go to childRecycleBin when set; any other cell goes to the main bin only
        // when recycling is on.
        if (view instanceof DirectionalPager && childRecycleBin != null) {
            childRecycleBin.add(view);
        } else if (recycleEnabled && recycleBin != null) {
            recycleBin.add(view);
        }
    }

    private void layoutCell(int position, View view) {
        // Cells take the padded cross length and exactly cellSize on the main axis.
        int cross = Math.max(0, crossLength());
        int mainSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        int crossSpec = MeasureSpec.makeMeasureSpec(cross, MeasureSpec.EXACTLY);
        if (isVertical()) {
            view.measure(crossSpec, mainSpec);
            // Vertical cells start at content 0; the top padding comes from toScroll.
            int top = position * stride();
            view.layout(getPaddingLeft(), top, getPaddingLeft() + cross, top + cellSize);
        } else {
            view.measure(mainSpec, crossSpec);
            // getCellPosition is measured from the right edge in RTL, so the width is added to get
            // a content x.
            int left = isRtl() ? getWidth() + getCellPosition(position) : getCellPosition(position);
            view.layout(left, getPaddingTop(), left + cellSize, getPaddingTop() + cross);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers and measures no children; layoutCell measures them.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged) {
            dataChanged = false;
            // Stale data: every cell is dropped here, and the fillCells at the end rebuilds them
            // from the adapter.
            clearCells();
        }
        // E.g. cellRatio 0.5 and an 832 px width with 16 px padding on each side give 400 px
        // cells.
        cellSize = Math.max(0, Math.round(cellRatio * innerLength(getWidth(), getHeight())));
        for (int i = 0; i < cells.size(); i++) {
            layoutCell(cells.keyAt(i), cells.valueAt(i));
        }
        // The parked request replays once a size exists, with the animation it was asked with.
        if (cellSize > 0 && pendingPage >= 0) {
            int page = pendingPage;
            pendingPage = -1;
            if (pendingAnimated) {
                selectCell(page);
            } else {
                scrollToPage(page);
            }
        } else if (scroller.isFinished() && !dragging) {
            offset = clampOffset(offset);
        }
        // The scroll is applied again because padding or direction may change the scroll value of
        // the same offset. fillCells is called directly because onScrollChanged fires only when
        // the scroll actually moves.
        applyOffset(offset);
        fillCells();
    }

    /*
     * Touch
     */

    private boolean canScrollMainAxis() {
        return isVertical() ? verticalEnabled : horizontalEnabled;
    }

    /** Distance the finger moved, in the direction that raises the logical offset. */
    private float mainDelta(float dx, float dy) {
        if (isVertical()) return -dy;
        // In LTR a finger moving left (dx < 0) raises the offset; RTL flips the sign; vertically,
        // moving up raises it.
        return isRtl() ? dx : -dx;
    }

    private boolean startsDrag(float dx, float dy) {
        float main = Math.abs(isVertical() ? dy : dx);
        float cross = Math.abs(isVertical() ? dx : dy);
        // The main-axis move must pass the touch slop and outweigh the cross-axis move, so a
        // mostly vertical gesture on a horizontal pager is left to others.
        return canScrollMainAxis() && main > touchSlop && main > cross;
    }

    private boolean mayOverScroll() {
        return overScrollEnabled && (isVertical() ? edgeY : edgeX);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                // A touch during a running animation catches the strip at once and intercepts,
                // stopping it where it is.
                dragging = !scroller.isFinished() && canScrollMainAxis();
                if (dragging) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(event.getX() - downX, event.getY() - downY)) {
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (getParent() != null) {
                        // The parent stops intercepting for the rest of the gesture, so an outer
                        // scroller cannot take it over.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Until a drag starts, events keep going to the cells.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to scroll or the axis blocked, false lets the parent handle the gesture.
        if (getCount() == 0 || !canScrollMainAxis()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                scroller.abortAnimation();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(event.getX() - downX, event.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // The delta counts from the previous event, not from the down point, so
                    // halving past an edge applies per move.
                    int delta = Math.round(mainDelta(event.getX() - lastX, event.getY() - lastY));
                    int target = offset + delta;
                    // E.g. offset -40 and delta -30 give -55 with bounce allowed; integer division
                    // rounds the half toward zero.
                    if (target < 0 || target > maxOffset()) {
                        // past an edge: half the drag with bounce, none without
                        target = mayOverScroll() ? offset + delta / 2 : clampOffset(target);
                    }
                    applyOffset(target);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float speed = mainDelta(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                // Without a drag no velocity is used, so a tap only settles the pager onto a cell.
                release(dragging ? speed : 0);
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                release(0);
                endTouch();
                return true;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            // Recycled and cleared so the next gesture obtains a fresh tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Ends a drag: back inside the edges, then to a cell when snapping, or on with the fling.
     *
     * @param speed velocity in pixels per second toward higher offsets
     */
    private void release(float speed) {
        int max = maxOffset();
        // The configured velocity replaces the system minimum only when positive.
        boolean fling = swipeEnabled && Math.abs(speed) >= (velocity > 0 ? velocity : minFlingVelocity);
        if (offset < 0 || offset > max) {
            // Past an edge the pager first bounces back, even on a fling, with no snapping and no
            // change to index.
            smoothScrollTo(clampOffset(offset));
        } else if (snapEnabled && stride() > 0) {
            int stride = stride();
            // With stride 420 and offset 500: a slow release rounds 1.19 to cell 1 (420); a fling
            // toward higher offsets goes to floor 1 + 1 = cell 2 (840); a fling back gives cell 1.
            int target = fling ? Math.floorDiv(offset, stride) + (speed > 0 ? 1 : 0) : Math.round(offset / (float) stride);
            // index takes the cell even when clampOffset then stops the scroll short of it at the
            // far edge.
            target = Math.max(0, Math.min(getCount() - 1, target));
            index = target;
            smoothScrollTo(clampOffset(target * stride));
        } else if (fling) {
            // Without snapping, a fling runs freely between 0 and max, overshooting by a quarter
            // cell when bounce is allowed; a slow release leaves the offset where it is.
            int overScroll = mayOverScroll() ? cellSize / 4 : 0;
            scroller.fling(offset, 0, Math.round(speed), 0, 0, max, 0, 0, overScroll, 0);
            postInvalidateOnAnimation();
        }
    }
}
