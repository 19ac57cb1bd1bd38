/*
 * Shows a sliding panel with a horizontal strip of page thumbnails, one pager column per chapter
 * or, in the simple layout, one per page, built on a two-dimensional pager. setup stores the host
 * implementation, side and direction and then calls buildContent, which measures sample thumbnails
 * to size the cells and creates the pager, adapter, optional position indicator, chapter title
 * row, bookmark button, resize gesture and seek bar. The adapter asks CellModelCache for a
 * PageThumbnailItem per column and row, and ThumbnailRowView binds each model into one or more
 * ThumbnailItemView and ThumbnailImageView children while observing it, so selection changes
 * rebind the row. Scroll events flow from the pager into onScrollChanged, which caches the offset
 * and forwards it to the indicator and label views and the seek bar. A selection made before the
 * first layout is held in pendingPosition and applied in onLayout, and taps on a thumbnail go back
 * to the host through goToPage or openPage.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.ColorInt;
import androidx.core.view.ViewCompat;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat.Directions;
import com.ralvavan.framework.utils.widgets.directionalpager.Directional2DPager;
import com.ralvavan.framework.utils.widgets.directionalpager.DirectionalPager;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.observer.IObservable;
import com.ralvavan.utils.observer.IObserver;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import slide.SlidingPanel;

import view.utils.Pixels;
import view.utils.ViewUtils;

import app.reader.stats.LayoutIds;
import app.reader.stats.ResourceIds;
import app.reader.stats.StringRes;
import app.reader.util.AnnotationHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The panel has no content until setup runs: implementation, cellModelCache, pager and
 * thumbnailsAdapter are all created there, and most public methods dereference them without
 * checks.
 */
@SuppressLint("ViewConstructor")
public class DocumentThumbnailsBrowserView
        extends SlidingPanel
        implements
        DirectionalPager.OnScrollChangeListener,
        UserInterfaceService.Themeable
{

    /**
     * The pager
     */
    protected Directional2DPager pager;

    /**
     * The ratio of the thumbnail holder for a thumbnail
     */
    protected float childrenCellRatio = 0;

    /**
     * The direction of the layout (necessary to handle languages written from right to left)
     */
    protected LayoutDirectionCompat.Directions layoutDirection = Directions.LTR;

    /**
     * Whether or not to provide a horizontal seek bar
     */
    protected boolean showSeekBar = true;

    /**
     * The number of pages in the longest cell
     */
    private int maxPagesPerCell;


    /**
     * Whether to show the current position indicator (true by default)
     */
    protected boolean showIndicator = true;

    /**
     * The adapter for the pager
     */
    private ThumbnailsAdapter thumbnailsAdapter;

    /**
     * The current position indicator view
     */
    private CurrentPageIndicatorView indicatorView;

    /**
     * The chapter title view
     */
    private PageLabelView pageLabelView;

    /**
     * The column of the currently selected thumbnail
     */
    private int selectedPosition;

    /**
     * The row of the currently selected thumbnail
     */
    private int selectedSubPosition;

    /**
     * Cached offset of the pager
     */
    private int scrollOffset;

    /**
     * The seek bar
     */
    private SeekBar seekBar;

    /**
     * The text showing the current position
     */
    private TextView pageLabelText;

    /**
     * The format of the position label
     */
    private String pageLabelFormat;

    /**
     * The average width of the thumbnails
     */
    protected float thumbnailWidth;

    /**
     * The average height of the thumbnails
     */
    protected float thumbnailHeight;

    /**
     * The cells model caches
     */
    protected CellModelCache cellModelCache;

    /**
     * Interface to interact with host
     */
    private DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation;

    /**
     * @param context     the context
     */
    public DocumentThumbnailsBrowserView(Context context) {
        // Builds the panel with no attributes; setup must still be called before the panel can
        // show anything.
        this(context, null);
    }

    public DocumentThumbnailsBrowserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only passes through to the sliding panel; atTop, layoutDirection and every child view are
     * set later by setup and buildContent.
     */
    public DocumentThumbnailsBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Maps a thumbnail's index inside a combined cell to the corner of its bookmark badge: -1,
     * used for a single page, and 1 go top right, 0 goes top left. bind looks the index up here,
     * and an index with no entry yields null, which applyCorner turns into TopLeft.
     * setCornerForPosition can change or add entries at any time.
     */
    HashMap<Integer, BadgeCorner> cornerByPosition = new HashMap<Integer, BadgeCorner>(){{
        put(-1, BadgeCorner.TopRight);
        put(0, BadgeCorner.TopLeft);
        put(1, BadgeCorner.TopRight);
    }};

    /**
     * Default inflater returned by getDocumentThumbnailsBrowserItemInflater and used by the
     * adapter: each new cell becomes a ThumbnailRowView sharing the host implementation, and
     * binding hands the row its cached model. The position arguments are not used by this default.
     */
    DocumentThumbnailsBrowserItemInflater itemInflater = new DocumentThumbnailsBrowserItemInflater<ThumbnailRowView>(){

        @Override
        public ThumbnailRowView createView(ViewGroup viewGroup, int position, int subPosition) {
            return new ThumbnailRowView(viewGroup.getContext(), implementation);
        }

        @Override
        public void bindView(ThumbnailRowView view, PageThumbnailItem model) {
            view.applyModel(model);
        }
    };

    /**
     * Derives the average thumbnail size from the image headers of the first pages and scans every
     * page for the largest chapter page count and for any chapter title. Its results,
     * maxPagesPerCell, hasLabels, thumbnailWidth and thumbnailHeight, are read by buildContent and
     * onConfigurationChanged right after they call it, so it must run before cell ratios or
     * heights are computed.
     */
    private void loadThumbnailSizes()
    {
        // Attempt to load each image to find the average width/height for the thumbnails
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth and outHeight are filled without allocating
        // pixel memory; the same options object is reused for every page measured.
        opts.inJustDecodeBounds = true;
        int totalWidth = 0;
        int totalHeight = 0;
        int tested = 0;

        // limit number of thumbnails to decode
        int thumbnailsToLoad = Math.min(10, implementation.getPageCount());

        // Reset before scanning so a second call from onConfigurationChanged recomputes the
        // maximum from zero rather than keeping an older larger value.
        maxPagesPerCell = 0;
        for (int i = 0; i < thumbnailsToLoad; i++)
        {
            // The largest value seen decides later whether the pager gets a child ratio below 1
            // and whether the resize gesture is installed, both of which are skipped when it is
            // exactly 1.
            maxPagesPerCell = Math.max(implementation.getChapterPageCount(i), maxPagesPerCell);
            // hasLabels is only ever set to true here, never back to false, so once any chapter
            // has a non-empty title the label row stays enabled across later calls.
            hasLabels = hasLabels || !TextUtils.isEmpty(implementation.getChapterTitle(i));

            try
            {
                // The label of row 0 is used as the image file path; a value holding ';' lists
                // several files shown side by side as one combined thumbnail.
                String path = implementation.getPageLabel(i, 0);
                // For a value such as a;b only the file before the first ';' is measured, and its
                // width is doubled, treating both halves as equal in width.
                if (path.contains(";")) {

                    // a double page: measure the first image and count it twice
                    path = path.substring(0, path.indexOf(';'));

                    // The stream comes from InputStreamFactory and is closed right after the
                    // header read; an exception anywhere in this block skips the page through the
                    // catch below.
                    InputStream stream = InputStreamFactory.getInstance().createInputStream(new File(path));
                    BitmapFactory.decodeStream(stream, null, opts);
                    stream.close();

                    // Example: a 600 x 800 left half is recorded as 1200 x 800 for the combined
                    // cell.
                    opts.outWidth *= 2;

                }else {
                    InputStream stream = InputStreamFactory.getInstance().createInputStream(new File(path));
                    BitmapFactory.decodeStream(stream, null, opts);
                    stream.close();
                }

                // Pages whose header gave no positive size are left out of both totals and of the
                // count, so they don't drag the average down.
                if (opts.outWidth > 0 && opts.outHeight > 0)
                {

                    // tested counts only pages that contributed, and it is the divisor below, so
                    // it never includes skipped or failed pages.
                    tested++;
                    totalWidth += opts.outWidth;
                    totalHeight += opts.outHeight;

                }
            }
            catch (Exception e)
            {
                // Any failure, including a missing or unreadable file, is only logged; the loop
                // continues with the next page and this page is simply not averaged.
                Log.d("DocThumbBrowser", "Can't get size of image: " + implementation.getPageLabel(i, 0));
                e.printStackTrace();
            }
        }

        // count remaining pages
        for (int i = thumbnailsToLoad; i < implementation.getPageCount(); ++i)
        {
            // Pages past the first ten are never decoded, only scanned for their chapter page
            // count and title, which keeps the cost of this method bounded for long documents.
            maxPagesPerCell = Math.max(implementation.getChapterPageCount(i), maxPagesPerCell);
            hasLabels = hasLabels || !TextUtils.isEmpty(implementation.getChapterTitle(i));
        }

        if (tested != 0)
        {
            // Integer division happens before the float store: totals of 2000 and 3000 over 3
            // measured pages give 666 and 1000, dropping the remainders.
            thumbnailWidth = totalWidth / tested;
            thumbnailHeight = totalHeight / tested;
        }
        else // Couldn't load any image
        {
            // use something arbitrary...
            thumbnailWidth = thumbnailHeight = 256;
        }

        // Applied after both branches, so a tall measured average is capped before any cell ratio
        // or browser height is derived from it; the 256 fallback passes through unchanged.
        clampThumbnailHeight();
    }

    /**
     * Returns thumbnailWidth divided by the display width, written as a reciprocal: a 1080 px
     * display with 270 px thumbnails gives 1 / (1080 / 270) = 0.25 as the pager's cell ratio. It
     * depends on the current display size, so it is recomputed after configuration changes.
     */
    private float getCellRatio()
    {
        return 1.0f / (DeviceUtils.getDisplaySize(getContext()).x / thumbnailWidth);
    }

    /**
     * Sets the colors for the different elements of the bar
     * @param primaryColor the primary color (text and page indicator bars)
     * @param secondaryColor currently unused
     */
    public void setThemeColors(@ColorInt int primaryColor, @ColorInt int secondaryColor)
    {
        // Each view is optional, the indicator existing only when showIndicator was set and the
        // label row only when hasLabels was found, so either may be null here.
        if (pageLabelView != null)
        {
            pageLabelView.labelPaint.setColor(primaryColor);
        }
        if (indicatorView != null)
        {
            // The indicator bitmap is tinted through a SRC_ATOP colour filter on its paint, so its
            // opaque pixels take primaryColor while its outline and transparency are kept.
            indicatorView.paint.setColorFilter(new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Caps thumbnailHeight at 512 and scales thumbnailWidth by the same factor so the aspect ratio
     * is kept: 400 x 1024 becomes 200 x 512. Heights at or below 512 are left untouched.
     */
    protected void clampThumbnailHeight(){
        float targetThumbnailHeight = Math.min(thumbnailHeight, 512);

        if (targetThumbnailHeight != thumbnailHeight)
        {
            float scale = targetThumbnailHeight / thumbnailHeight;
            thumbnailWidth *= scale;
            thumbnailHeight = targetThumbnailHeight;
        }
    }

    /**
     * Allow to modify the pager's spacing
     *
     * @param cellSpacing          The new pager's cell spacing
     * @param childrenCellSpacing  The new pager's children cell spacing
     * @param velocity             The new pager's velocity
     */
    public void setPagerSpacing(int cellSpacing, int childrenCellSpacing, int velocity)
    {
        // Does nothing until buildContent has created the pager, so calling it before setup has no
        // lasting effect.
        if (pager != null)
        {
            pager.setCellSpacing(cellSpacing);
            pager.setChildrenCellSpacing(childrenCellSpacing);
            pager.setVelocity(velocity);
        }
    }

    /**
     * Must be called once before the panel is used. atTop and layoutDirection have to be set
     * before buildContent reads them, and the cache must exist before buildContent registers it as
     * the pager's cell listener, which is why these assignments come first.
     */
    void setup(DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation, boolean onTop, Directions direction)
    {
        this.implementation  = implementation;
        this.atTop           = onTop;
        this.layoutDirection = direction;
        this.cellModelCache = new CellModelCache();

        buildContent();
    }

    /**
     * Refresh rows content
     */
    public void refresh()
    {
        // Rebinds the visible cells through the adapter and redraws the pager on the next
        // animation frame; cached cell models are not cleared here, so each cell keeps the page,
        // path and counts read when its model was first created.
        updateBookmarkButton();
        thumbnailsAdapter.notifyDataChanged();
        ViewCompat.postInvalidateOnAnimation(pager);
    }

    /**
     * Update the height of the pager based on the height of the bar
     *
     * @param sliding Whether or not to apply the new height
     */
    public void updateBrowserHeight(boolean sliding)
    {
        // Nothing happens unless sliding is true and the pager exists.
        if (pager != null && sliding)
        {
            // getBrowserHeight is thumbnailHeight plus 8, so this restores the default height and
            // undoes any size set through the resize gesture.
            int height = (int) getBrowserHeight();
            // The height is stored directly as the layout height, matching onConfigurationChanged
            // and the resize gesture.
            pager.getLayoutParams().height = height;
            // The stored ratio is rescaled by thumbnailHeight over the new height: a ratio of 0.9
            // with 256 px thumbnails and a 264 px pager becomes 0.9 * 256 / 264, about 0.873.
            pager.setChildrenCellRatio(childrenCellRatio * (thumbnailHeight / (float) height));

            requestLayout();
            // In the chapter layout each pager child is cast to DirectionalPager and scrolled back
            // to its first page before the outer pager returns to the selected cell.
            if (!implementation.isSimpleLayout())
            {
                for (int i = 0; i < pager.getChildCount(); i++)
                {
                    ((DirectionalPager) pager.getChildAt(i)).scrollToPage(0);
                }
            }
            // Uses the stored selection, so a row chosen through selectItem is restored after the
            // resize.
            pager.scrollToCell(selectedPosition, selectedSubPosition);

            // Re-marks the selected model so its row view is notified and redrawn as selected
            // after the relayout.
            cellModelCache.selectCell(selectedPosition, selectedSubPosition);
        }
    }

    /**
     * Selects a thumbnail and scrolls to it
     * @param newPosition the column to select
     * @param newSubPosition the row to select
     * @param animated should try to animate to the item or not
     */
    public void selectItem(int newPosition, int newSubPosition, boolean animated)
    {
        // The pager moves only when the target differs from the stored selection, but the cache
        // selection and bookmark button below are refreshed even when the same cell is passed
        // again.
        if (selectedPosition != newPosition || selectedSubPosition != newSubPosition)
        {
            // In the simple layout every page is its own column, so the chapter and page pair is
            // flattened into a single column index with row 0.
            if (implementation.isSimpleLayout())
            {
                int linearPosition = 0;

                if (newPosition > 0)
                {
                    // Sums the page counts of all chapters before the chosen one: with chapters of
                    // 4 and 6 pages, chapter 2 page 1 becomes 4 + 6 + 1 = 11 and row 0.
                    for (int i = newPosition - 1; i >= 0; i--)
                    {
                        linearPosition += implementation.getChapterPageCount(i);
                    }
                }

                newPosition = linearPosition + newSubPosition;
                newSubPosition = 0;
            }

            // Before the first layout the pager can't scroll to a cell, so only the column is kept
            // and onLayout applies it once laid out; the row is not kept there.
            if (laidOut)
            {
                if (animated)
                {
                    // selectCell is used when animation is wanted, scrollToCell when the pager
                    // should jump straight to the cell.
                    pager.selectCell(newPosition, newSubPosition);
                }
                else
                {
                    pager.scrollToCell(newPosition, newSubPosition);
                }
            }
            else
            {
                pendingPosition = newPosition;
            }

            // The indicator follows the column only; it has no notion of rows.
            if (indicatorView != null)
            {
                indicatorView.setPosition(newPosition);
            }

            // The stored selection is the flattened index in the simple layout, which is what
            // getSelectedItem returns and what updateBrowserHeight scrolls back to.
            selectedSubPosition = newSubPosition;
            selectedPosition = newPosition;
        }

        cellModelCache.selectCell(newPosition, newSubPosition);
        updateBookmarkButton();

    }

    /**
     * Called by the pager while it scrolls. The offset is cached first because the indicator and
     * label views draw relative to scrollOffset when they are invalidated just after.
     */
    @Override
    public void onScrollChanged(int firstPosition, int offset, DirectionalPager pager)
    {
        scrollOffset = offset;

        if (indicatorView != null)
        {
            indicatorView.onScrollChanged(firstPosition, offset, pager);
        }

        if (pageLabelView != null)
        {
            pageLabelView.onScrollChanged(firstPosition, offset, pager);
        }

        if (seekBar != null) {
            // The label shows a 1-based position over the column count through the format string:
            // first visible column 9 of 40 is shown as 10 of 40.
            pageLabelText.setText(String.format(pageLabelFormat, firstPosition+1, thumbnailsAdapter.getColumnCount()));
            // While the user drags the seek bar its progress is left alone, so the scroll the drag
            // causes doesn't move the thumb under the user's finger.
            if (!userSeeking) {
                seekBar.setProgress(firstPosition);
            }
        }

        getSelectedItem();
    }

    /**
     * Retrieves the currently selected cell
     * @return the column/row couple
     */
    public int[] getSelectedItem()
    {
        // A new array is returned each call, so callers can't change the stored selection through
        // it.
        return new int[] {selectedPosition, selectedSubPosition};
    }

    @Override
    public void applyTheme(UserInterfaceService.Theme uit)
    {
        // The background is set first, then the primary colour goes to the label text and
        // indicator tint, and finally the theme applies its own settings to the whole panel.
        setBackgroundColor(uit.getBackgroundColor());
        setThemeColors(uit.getPrimaryColor(), uit.getAccentColor());
        uit.applyTo(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // A rotation or size change can change the display width used by getCellRatio, so sizes
        // are re-read from the files before the ratios and the pager height are recomputed.
        loadThumbnailSizes();

        if(pager != null) {
            // Passing thumbnailHeight itself as the content height gives 1 / 1 - 0.10 = 0.9
            // whenever maxPagesPerCell isn't 1, or exactly 1 when it is.
            childrenCellRatio = computeChildrenCellRatio((int)thumbnailHeight);
            pager.setChildrenCellRatio(childrenCellRatio);
            pager.setCellRatio(getCellRatio());

            // The pager height and child ratio are then reset and rescaled the same way as in
            // updateBrowserHeight, which drops any height set by the resize gesture.
            int height = (int)getBrowserHeight();
            pager.getLayoutParams().height = height;
            pager.setChildrenCellRatio(childrenCellRatio * (thumbnailHeight / (float)height));

            requestLayout();
        }
        thumbnailsAdapter.notifyDataChanged();
        pager.requestLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        // Lets the host keep the panel out of the bar: when it reports the panel is not visible in
        // the bar, any requested visibility becomes GONE. This reads implementation, so it relies
        // on setup having run.
        if( !implementation.isVisibleInBar() ) {
            super.setVisibility(GONE);
        }
        else {
            super.setVisibility(visibility);
        }
    }

    /**
     * A observer that draws the current position indicator atop the pager
     */
    class CurrentPageIndicatorView extends View implements DirectionalPager.OnScrollChangeListener {

        /**
         * The 8 px padding goes on the side facing the pager: top when the bar sits at the bottom,
         * bottom when it sits at the top. The constructor reads atTop and the pager, so it must
         * run after setup and after the pager is created, as buildContent does.
         */
        public CurrentPageIndicatorView(Context context)
        {
            super(context);

            indicatorDrawable = ViewUtils.getDrawable(context, ResourceIds.thumbnail_indicator);

            if (!atTop)
            {
                setPadding(0, 8, 0, 0);
            }
            else
            {
                setPadding(0, 0, 0, 8);
            }

            // Starts at column 0; setPosition reads the pager, which buildContent creates before
            // this view.
            setPosition(0);
        }

        /**
         * Horizontal position of the indicated cell in pager coordinates; onDraw subtracts the
         * current scroll offset from it each frame.
         */
        int position = -1;
        Paint paint = new Paint();
        Drawable indicatorDrawable;

        /**
         * Sets the current position
         * @param newPosition the current position
         */
        public void setPosition(int newPosition)
        {
            // In right-to-left layout the position of the preceding column is taken and the pager
            // width added; in left-to-right layout the column's own cell position is used
            // unchanged.
            position = pager.getCellPosition(newPosition + (layoutDirection == Directions.RTL ? -1 : 0));
            position = position + (layoutDirection == Directions.RTL ? pager.getWidth() : 0);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // Centres the indicator on the cell: half the cell size minus half the drawable width,
            // shifted by the pager's minimum scroll. A 200 px cell and a 20 px drawable give 100 -
            // 10 = 90 px past the cell start.
            int cellPosition = -pager.getMeasuredMinimumScroll() + pager.getMeasuredCellSize()/2 - indicatorDrawable.getIntrinsicWidth()/2;
            if (!atTop)
            {
                // The drawable is cast to BitmapDrawable, so the indicator resource has to be a
                // bitmap; it is drawn at the top padding, shifted left by the cached scroll
                // offset.
                canvas.drawBitmap(((BitmapDrawable)indicatorDrawable).getBitmap(),
                        -scrollOffset + position + cellPosition + 0,
                        (float)getPaddingTop(), paint);
            }
            else
            {
                // upside down when the bar is at the top
                canvas.save();
                // The pivot is the bitmap's centre, so the flipped image occupies exactly the spot
                // where the unflipped one would be drawn.
                canvas.rotate(180f, (-scrollOffset + position + cellPosition + 0) + (indicatorDrawable.getIntrinsicWidth() / 2.0f),
                        getPaddingTop() + indicatorDrawable.getIntrinsicHeight()/2.0f);
                canvas.drawBitmap(((BitmapDrawable)indicatorDrawable).getBitmap(),
                        (-scrollOffset + position + cellPosition + 0) ,
                        (float)getPaddingTop(), paint);
                // Restoring undoes the rotation so it does not affect later drawing on this
                // canvas.
                canvas.restore();
            }
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec)
        {
            // Height is forced to the drawable's height plus both paddings whatever the parent
            // offers; only the width follows the parent's spec.
            super.onMeasure(widthSpec,
                    MeasureSpec.makeMeasureSpec(indicatorDrawable.getIntrinsicHeight() +
                                    getPaddingTop() + getPaddingBottom(),
                            MeasureSpec.EXACTLY));
        }

        @Override
        public void onScrollChanged(int firstPosition, int offset, DirectionalPager pager)
        {
            // Just redraws; the position change itself comes from scrollOffset, which the panel
            // has already updated before forwarding the event.
            invalidate();
        }
    }

    /**
     * A observer that draws the label/title atop the pager
     */
    class PageLabelView extends View implements DirectionalPager.OnScrollChangeListener {

        TextPaint labelPaint;

        public PageLabelView(Context context)
        {
            super(context);

            // Starts white and antialiased; setThemeColors may recolour this paint later through
            // the panel.
            labelPaint = new TextPaint()
            {
                {
                    setColor(0xFFFFFFFF);
                    setAntiAlias(true);
                }
            };

            // The size goes through Pixels.toPixels before use, so 12 is not used directly as a
            // pixel size.
            labelPaint.setTextSize(Pixels.toPixels(12));

            // Same padding rule as the indicator, putting the 8 px on the side facing the pager.
            if (!atTop)
            {
                setPadding(0, 8, 0, 0);
            }
            else
            {
                setPadding(0, 0, 0, 8);
            }
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // Draws a title for each visible column; the last visible position is excluded by the
            // strict bound, and columns with an empty title draw nothing.
            for (int column = pager.getFirstVisiblePosition();
                 column < pager.getLastVisiblePosition();
                 column++)
            {
                String label = thumbnailsAdapter.getLabel(column);

                if (!TextUtils.isEmpty(label))
                {
                    // Titles are ellipsized at the end to fit the cell width minus 16 px, so long
                    // chapter names don't spill into neighbouring cells.
                    CharSequence text = TextUtils.ellipsize(label, labelPaint, (pager.getMeasuredCellSize() - 16), TextUtils.TruncateAt.END);

                    // Right-to-left layout adds the pager width, like the indicator, but without
                    // taking the preceding column's position.
                    int cellLeft = pager.getCellPosition(column) + (pager.getLayoutDirectionCompat() == Directions.RTL ? pager.getWidth() : 0);

                    float textWidth = labelPaint.measureText(text.toString());
                    // Centres the text in the cell after the scroll shift: a 200 px cell and 60 px
                    // of text put the text 100 - 30 = 70 px past the cell start.
                    float labelPosition = -scrollOffset + cellLeft - pager.getMeasuredMinimumScroll() + pager.getMeasuredCellSize()/2 - (int)textWidth/2;
                    // Ascent is negative, so subtracting it from the top padding puts the tallest
                    // glyphs right at the padding edge.
                    canvas.drawText(text.toString(), (int)labelPosition, getPaddingTop() - labelPaint.ascent(), labelPaint);
                }
            }
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec)
        {
            // Height is one line of font spacing plus both paddings, enough for the single line
            // drawn in onDraw.
            super.onMeasure(widthSpec,
                    MeasureSpec.makeMeasureSpec((int) labelPaint.getFontSpacing() +
                                    getPaddingTop() + getPaddingBottom(),
                            MeasureSpec.EXACTLY));
        }

        @Override
        public void onScrollChanged(int column, int offset, DirectionalPager pager) {
            invalidate();
        }
    }

    /**
     * The ratio of the children cells for the given height
     * @param contentHeight the height available for the content
     * @return the ratio
     */
    private float computeChildrenCellRatio(int contentHeight)
    {
        // Returns 1 when every chapter has one page; otherwise thumbnailHeight over contentHeight
        // minus 0.10. With 256 px thumbnails and a 520 px content height this is 256 / 520 - 0.10,
        // about 0.39.
        float cellRatio = 1;
        if (maxPagesPerCell != 1)
        {
            cellRatio = (1f / (contentHeight / thumbnailHeight)) - 0.10f;
        }
        return cellRatio;
    }

    /**
     * Base construction method, can be overridden
     */
    @SuppressLint("NewApi")
    protected void buildContent() {

        // All content sits in one vertical LinearLayout configured in an initializer block; the
        // order views are added decides which sits nearest the panel's edge.
        setContentView(new LinearLayout(getContext())
        {
            {
                setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                setOrientation(LinearLayout.VERTICAL);

                // The sliding side follows atTop, which setup assigned before calling this method.
                setSlidingSide(atTop ? Gravity.TOP : Gravity.BOTTOM);
                setSizeRatio(1, 1);

                // Sizes must be known here, before the pager is given its height and cell ratios
                // just below.
                loadThumbnailSizes();

                // create the needed layouts
                pager = (Directional2DPager) LayoutInflater.from(getContext())
                        .inflate(LayoutIds.thumbnails_pager, this, false);
                // The pager starts at getBrowserHeight, thumbnail height plus 8, with weight 1 in
                // the vertical layout.
                pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        (int)getBrowserHeight(), 1f));
                pager.setLayoutDirectionCompat(layoutDirection);
                // The 8 px top padding is the same amount that getBrowserHeight adds to the
                // thumbnail height.
                pager.setPadding(0, 8, 0, 0);
                pager.setCellRatio(getCellRatio());
                pager.setCellSpacing(Pixels.toPixels(8));
                pager.setSnapEnabled(true);
                pager.setSwipeEnabled(true);
                pager.setOrientation(DirectionalPager.Orientation.HORIZONTAL, true, false);
                pager.setScrollBarEnabled(DirectionalPager.Orientation.HORIZONTAL, true, false);
                // The ratio is kept in childrenCellRatio because onLayout and updateBrowserHeight
                // rescale this stored value rather than recomputing it.
                childrenCellRatio = computeChildrenCellRatio((int)thumbnailHeight);
                pager.setChildrenCellRatio(childrenCellRatio);
                pager.setChildrenCellSpacing(Pixels.toPixels(8));
                pager.setChildrenSnapEnabled(false);
                pager.setChildrenSwipeEnabled(false);
                pager.setChildrenScrollBarEnabled(false, false);
                pager.setChildrenEdges(true, false);
                // Scroll events go to the panel and cell add and remove events to the cache; the
                // adapter is set last, once sizes, ratios and listeners are in place.
                pager.setOnScrollChangeListener(DocumentThumbnailsBrowserView.this);
                pager.setOnCellChange2DListener(cellModelCache);
                thumbnailsAdapter = new ThumbnailsAdapter();
                pager.setAdapter(thumbnailsAdapter);

                // add optional current position indicator
                if (showIndicator)
                {
                    // The indicator is added before the pager in this layout, so its place
                    // relative to the pager depends on the insert index used for the pager below.
                    indicatorView = new CurrentPageIndicatorView(getContext());
                    addView(indicatorView);
                }

                // hasLabels was found by loadThumbnailSizes; without any chapter title the label
                // row is never created and pageLabelView stays null.
                if (hasLabels)
                {
                    pageLabelView = new PageLabelView(getContext());
                    addView(pageLabelView);
                }

                // The bookmark button is always added here; setBookmarkButtonVisible can hide it
                // afterwards.
                bookmarkButton = createBookmarkButton();
                addView(bookmarkButton);

                // The pager goes first when the bar is at the top and last when at the bottom, so
                // it always lies along the panel's outer edge with the indicator, labels and
                // button on the side away from that edge.
                addView(pager, atTop ? 0 : -1);

                // enable pager resizing only if thumbnails are really thumbnails
                if (maxPagesPerCell != 1 && !implementation.isSimpleLayout())
                {
                    // add gesture for resizing
                    this.setOnTouchListener(new View.OnTouchListener() {

                        // Raw screen coordinates are stored because the panel itself changes size
                        // during the drag, which would shift view-local Y values between events.
                        float lastRawY = 0;

                        @Override
                        public boolean onTouch(View view, MotionEvent ev)
                        {
                            boolean handled = false;
                            switch (ev.getActionMasked())
                            {
                                case MotionEvent.ACTION_DOWN:
                                    lastRawY = ev.getRawY();
                                    // Returning true on the down event is what lets this listener
                                    // receive the move events that follow.
                                    handled = true;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // Drag amount since the previous event. At the top the sign is
                                    // flipped, so in both positions dragging toward the screen's
                                    // centre makes the pager taller.
                                    int yDiff = (int) (ev.getRawY() - lastRawY);
                                    if (atTop)
                                    {
                                        yDiff *= -1;
                                    }
                                    // The height never drops below getBrowserHeight: a 300 px
                                    // pager with a 264 px minimum dragged 50 px toward its edge
                                    // gives max(250, 264) = 264.
                                    int newHeight = (int) Math.max(
                                            pager.getHeight() - yDiff, getBrowserHeight());
                                    pager.getLayoutParams().height = newHeight;
                                    requestLayout();
                                    // Updated after each move so every step applies only its own
                                    // delta, not the total since the touch began.
                                    lastRawY = ev.getRawY();
                                    handled = true;
                                    break;
                            }
                            return handled;
                        }
                    });
                }

                // add optional seek bar for long documents
                if (showSeekBar && thumbnailsAdapter.getColumnCount() > 32)
                {
                    // The format is loaded only here, so pageLabelFormat exists exactly when the
                    // seek bar does, which is the condition onScrollChanged checks.
                    pageLabelFormat = getContext().getResources().getString(StringRes.thumbnail_position_format);

                    seekBar = new SeekBar(getContext()){{
                        if (layoutDirection == Directions.RTL) {
                            // In right-to-left layout the bar is rotated 180 degrees so its
                            // progress runs in the same direction as the pager's columns.
                            setRotation(180);
                        }

                        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                        // One step per column, from 0 to the column count minus 1, matching the
                        // 0-based first position reported in onScrollChanged.
                        setMax(thumbnailsAdapter.getColumnCount()-1);
                        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (fromUser) {
                                    // Only user drags scroll the pager; setProgress calls from
                                    // onScrollChanged arrive with fromUser false, so they don't
                                    // scroll the pager again.
                                    pager.scrollToPage(progress);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // The flag is raised for the whole drag, so onScrollChanged stops
                                // moving the thumb until tracking ends.
                                userSeeking = true;
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                userSeeking = false;
                            }
                        });
                    }};

                    addView(new LinearLayout(getContext())
                    {{
                        // The label is stored in pageLabelText as it is built; it has a minimum
                        // width of 4 ems so the seek bar does not shift as the digits change.
                        addView(pageLabelText = new TextView(getContext())
                        {{
                            setMinEms(4);
                            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0){{
                                setMargins(Pixels.toPixels(2), 0, 0, 0);
                            }});
                            setGravity(Gravity.CENTER);
                        }});
                        // In right-to-left layout the seek bar goes before the label, mirroring
                        // the row.
                        addView(seekBar, layoutDirection == Directions.RTL ? 0 : -1);
                    }}, atTop ? 0 : -1);

                    // The pager's own horizontal scroll bar is turned off once the seek bar takes
                    // its role.
                    pager.setScrollBarEnabled(DirectionalPager.Orientation.HORIZONTAL, false, false);
                }
            }
        });
    }

    /**
     * The bar's own bookmark button: it toggles the bookmark of the page shown; the bar shows it
     * unless the document's menu handles bookmarks.
     */
    protected ToggleButton bookmarkButton;

    /**
     * The same text is set for the on and off states, so only the checked state shows whether the
     * page is bookmarked.
     */
    private ToggleButton createBookmarkButton()
    {
        ToggleButton button = new ToggleButton(getContext());
        String label = getContext().getString(jp.co.valvilio.magazine.R.string.reader_bookmark);
        button.setText(label);
        button.setTextOn(label);
        button.setTextOff(label);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        button.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click adds annotations for the current page's locations through the
                // activity's document; with no current page nothing is added.
                ReaderActivity activity = (ReaderActivity) getContext();
                Page page = implementation.getCurrentPage();
                if (page != null) {
                    AnnotationHelper.addAnnotationsWithTitle(activity.getDocument().getAnnotationManager(), page.getLocations(), activity, activity.getReaderView());
                }
                // Re-reads the real bookmark state, so the checked state follows the document
                // rather than the toggle the button made on its own when clicked.
                updateBookmarkButton();
            }
        });
        return button;
    }

    /** Checks the bookmark button when the page shown has a bookmark. */
    private void updateBookmarkButton()
    {
        // Skipped before the button exists and when the context is not a ReaderActivity.
        if (bookmarkButton != null && getContext() instanceof ReaderActivity)
        {
            Page page = implementation.getCurrentPage();
            // Checked only when a current page exists and the annotation manager reports a
            // bookmark at its location.
            bookmarkButton.setChecked(page != null && ((ReaderActivity) getContext()).getDocument().getAnnotationManager().hasBookmark(page.getLocation()));
        }
    }

    public void setBookmarkButtonVisible(final boolean visible, boolean animated)
    {
        // Returns early before buildContent has created the button.
        if (bookmarkButton == null)
        {
            return;
        }
        if (visible)
        {
            // The state is refreshed before showing so the button never appears with an
            // out-of-date checked state.
            updateBookmarkButton();
        }
        // Cancelling stops a running fade so its end action can't apply an older visibility after
        // this call.
        bookmarkButton.animate().cancel();
        if (animated)
        {
            // The button is made visible before fading so both fade in and fade out are seen; it
            // only becomes GONE in the end action when hiding.
            bookmarkButton.setVisibility(View.VISIBLE);
            bookmarkButton.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    bookmarkButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
        else
        {
            // Without animation, alpha and visibility are set together so a later animated show
            // starts from a consistent state.
            bookmarkButton.setAlpha(visible ? 1f : 0f);
            bookmarkButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected float getBrowserHeight()
    {
        // Thumbnail height plus the pager's 8 px top padding: 256 px thumbnails give a 264 px
        // pager.
        return thumbnailHeight + 8;
    }

    /**
     * -1 means no selection is waiting for the first layout.
     */
    private int pendingPosition = -1;
    /**
     * Becomes true on the first layout and stays true; selectItem scrolls the pager directly only
     * once it is set.
     */
    private boolean laidOut = false;
    /**
     * Found by loadThumbnailSizes and read by buildContent to decide whether the label row exists.
     */
    private boolean hasLabels = false;
    /**
     * Default false until setup sets it; the indicator, label row, resize gesture and child order
     * all read it.
     */
    private boolean atTop = false;
    /**
     * True only while the user is dragging the seek bar.
     */
    private boolean userSeeking = false;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // The sliding panel lays out its children first, so the pager's measured height is
        // available below.
        super.onLayout(changed, left, top, right, bottom);

        laidOut = true;

        // apply a selection requested before the first layout
        if (pendingPosition != -1)
        {
            // Applies the stored column only; a row passed to selectItem before the first layout
            // is not reapplied here.
            pager.scrollToPage(pendingPosition);
            if (indicatorView != null)
            {
                indicatorView.setPosition(pendingPosition);
            }
            // Cleared so the pending selection is applied only once.
            pendingPosition = -1;
        }

        // figure out the heights of the pagers
        if (changed)
        {
            // If no child ratio has been computed yet it is derived from the measured pager
            // height; otherwise the stored one is rescaled to that height as in
            // updateBrowserHeight.
            if (childrenCellRatio == 0)
            {
                float thumbHeightRatio = computeChildrenCellRatio(pager.getMeasuredHeight());
                childrenCellRatio = thumbHeightRatio;
                pager.setChildrenCellRatio(childrenCellRatio);
                pager.setCellRatio(getCellRatio());
            }
            else
            {
                // scale the ratio to the measured height
                pager.setChildrenCellRatio(childrenCellRatio * (thumbnailHeight / (float) pager.getMeasuredHeight()));
            }
            int[] selectedCell = getSelectedItem();
            // Tells the cache about the selected cell's view once layout has produced it, which
            // re-marks that model as selected.
            cellModelCache.onCellAdded(selectedCell[0], selectedCell[1], pager.getSelectedView());

            // ask for pagers to relayout
            thumbnailsAdapter.notifyDataChanged();

            if (indicatorView != null)
            {
                // The indicator is repositioned because cell positions change whenever the pager's
                // bounds change.
                indicatorView.setPosition(selectedPosition);
            }
        }
    }

    /**
     * An adapter that manages the pager's content
     */
    class ThumbnailsAdapter extends Directional2DPager.ObservableAdapter2D
    {
        /**
         * Reuses a recycled view when one is offered, otherwise asks the inflater for a new one;
         * either way the cached model for this cell is bound to it.
         */
        @Override
        public View getCellView(int column, int row, View recycled, ViewGroup parent)
        {
            View view;

            if (recycled == null)
            {
                view = getDocumentThumbnailsBrowserItemInflater().createView(parent, column, row);
            }
            else
            {
                view = recycled;
            }

            PageThumbnailItem model = cellModelCache.getCellModel(column, row);

            getDocumentThumbnailsBrowserItemInflater().bindView(view, model);

            return view;
        }

        @Override
        public int getCellCount(int column)
        {
            // The simple layout has one cell per column; otherwise a column holds as many cells as
            // its chapter has pages.
            return implementation.isSimpleLayout() ? 1 : implementation.getChapterPageCount(column);
        }

        public String getLabel(int column)
        {
            // In the simple layout the flat column is mapped to chapter indices first, the chapter
            // being the first entry; otherwise the column is already the chapter.
            int[] indices = implementation.isSimpleLayout() ? implementation.mapToChapterIndices(column) : new int[]{column};

            int chapterIndex  = indices[0];
            return implementation.getChapterTitle(chapterIndex);
        }

        @Override
        public int getColumnCount()
        {
            // The simple layout counts virtual pages on top of real ones, so it may have more
            // columns than the document has pages.
            return implementation.isSimpleLayout() ? implementation.getPageCount() + implementation.getVirtualPageCount() : implementation.getPageCount();
        }
    }

    /**
     * A EventListener that supplies the model on demand for each thumbnail
     */
    public class CellModelCache implements Directional2DPager.OnCellChange2DListener
    {
        /**
         * Models are keyed by column and row and are never removed here, so each model and its
         * observers live as long as the cache.
         */
        Map<String, PageThumbnailItem> cellModels = new HashMap<>();

        @Override
        public void onCellRemoved(int column, int row, View view) {
            getSelectedItem();
        }

        @Override
        public void onCellAdded(int column, int row, View view) {
            // Reselects the stored cell whenever a cell view appears, so newly bound rows show the
            // right selected state.
            int selectedCell[] = getSelectedItem();
            selectCell(selectedCell[0], selectedCell[1]);
        }

        /**
         * Retrieves the cell model for the given position, creates it if necessary
         * @param column the column of the cell
         * @param row the row of the cell
         * @return the cell model for this position
         */
        public PageThumbnailItem getCellModel(int column, int row)
        {
            // The key uses the pager's column and row, for example 3/0, even when the model's own
            // indices are mapped below.
            String key = column + "/" + row;
            PageThumbnailItem model = cellModels.get(key);

            if (model == null)
            {
                // In the simple layout the flat column is mapped to chapter and page; otherwise
                // column and row are used as they are.
                int[] indices = implementation.isSimpleLayout() ? implementation.mapToChapterIndices(column) : new int[]{column, row};

                Page page = implementation.getPage(indices[0], indices[1]);
                String path = implementation.getPageLabel(indices[0], indices[1]);

                // Special pages take their page count from the host's annotation count, all others
                // count as one page; the check uses the unmapped column and row.
                int rows = implementation.isSpecialPage(column, row) ? implementation.getAnnotationCount(column, row) : 1;

                model = new PageThumbnailItem();
                model.key  = key;
                model.page = page;
                model.path = path;
                // The model keeps the mapped chapter and page indices, which the image view later
                // passes to bookmark checks and navigation.
                model.column = indices[0];
                model.row = indices[1];
                model.pageCount = rows;
                model.owner = DocumentThumbnailsBrowserView.this;

                cellModels.put(key, model);
            }

            return model;
        }

        /**
         * Selects and notifies the view of the cell at the given position
         * @param column the column of the cell to select
         * @param row the row of the cell to select
         */
        public void selectCell(int column, int row)
        {
            // Creates the model if it is missing, marks it and notifies its observers, then clears
            // and notifies every other cached model, so each call reaches every observed row.
            PageThumbnailItem model = getCellModel(column, row);
            model.selected = true;
            model.notifyObservers();

            for (PageThumbnailItem i : cellModels.values())
            {
                if (i != model)
                {
                    i.selected = false;
                    i.notifyObservers();
                }
            }
        }
    }
    /**
     * Corners available for the bookmark badge; applyCorner turns each one into a gravity and
     * margins.
     */
    public enum BadgeCorner
    {
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight
    }

    /**
     * The model used to represent each thumbnail
     */
    public class PageThumbnailItem implements IObservable
    {
        public String key;
        public Page page;
        public String path;
        public int column;
        public int row;
        public int pageCount;
        public boolean selected;
        public DocumentThumbnailsBrowserView owner;
        /**
         * Observers are kept in a set, so adding the same row twice registers it once; every
         * access is synchronized on the set.
         */
        private final Set<IObserver> observers = new HashSet<>();
        /**
         * Filled with the drawn image bounds once the image is loaded and read by applyCorner to
         * place the badge.
         */
        public RectF bounds = new RectF();

        @Override
        public void addObserver(IObserver observer)
        {
            synchronized (this.observers)
            {
                this.observers.add(observer);
            }
        }

        @Override
        public void notifyObservers()
        {
            synchronized (this.observers)
            {
                for (IObserver o : this.observers)
                {
                    o.updateModel(this);
                }
            }
        }

        @Override
        public void removeObserver(IObserver observer)
        {
            synchronized (this.observers)
            {
                this.observers.remove(observer);
            }
        }
    }

    /**
     * Default interface to inflate a row
     */
    public interface DocumentThumbnailsBrowserItemInflater<T extends View>
    {
        T createView(ViewGroup parent, int column, int row);
        void bindView(T view, PageThumbnailItem model);
    }

    /**
     * A List item which shows a composed view or just the thumbnail image
     */
    public class ThumbnailRowView extends LinearLayout implements IObserver
    {
        PageThumbnailItem model;
        DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation;

        public ThumbnailRowView(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation thumbnailsBrowserImplementation)
        {
            super(context);
            implementation = thumbnailsBrowserImplementation;
        }

        /**
         * Each image view gets equal weight, so a combined cell splits the row width evenly
         * between its images.
         */
        public void addThumbnail()
        {
            ThumbnailItemView view = new ThumbnailItemView(getContext(), implementation);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            addView(view);
        }

        /**
         * For a combined cell returns the bounds of the image at the given index, shifted right by
         * the widths of the images before it: widths 100 and 120 with index 1 give the second
         * image's bounds moved right by 100. An index past the end yields the last image's shifted
         * bounds.
         */
        public RectF getThumbBounds(int position)
        {
            RectF rect = new RectF();
            if (model.path.contains(";"))
            {
                float totalOffset=0;
                String[] pathInfos = model.path.split(";");
                for (int i=0; i< pathInfos.length; ++i)
                {
                    ThumbnailItemView thumb = getThumbAt(i);
                    thumb.image.getHierarchy().getActualImageBounds(rect);
                    float width = rect.right - rect.left;
                    rect.left += totalOffset;
                    rect.right += totalOffset;
                    totalOffset += width;
                    if (position == i)
                    {
                        break;
                    }
                }
            }
            else
            {
                ThumbnailItemView thumb = getThumbAt(0);
                thumb.image.getHierarchy().getActualImageBounds(rect);
            }
            return rect;
        }

        public void applyModel(PageThumbnailItem model)
        {
            // When the row is rebound to a different model it stops observing the old one, so
            // selection changes on that model no longer rebind this row.
            if (this.model != null && this.model != model)
            {
                this.model.removeObserver(this);
            }

            if (model != null && this.model != model)
            {
                model.addObserver(this);
            }
            this.model = model;

            // A combined path adds image views until there is one per file, hides and temporarily
            // detaches any surplus, and binds each file with a page count of 1 and its own index.
            if (model.path.contains(";")){
                String[] pathInfos = model.path.split(";");
                for (int i= getThumbCount(); i<pathInfos.length; i++)
                {
                    addThumbnail();
                }

                for (int i=pathInfos.length; i < getThumbCount(); i++){
                    getThumbAt(i).setVisibility(View.GONE);
                    getThumbAt(i).onStartTemporaryDetach();
                }

                for (int i=0; i< pathInfos.length; ++i) {
                    getThumbAt(i).setVisibility(View.VISIBLE);
                    getThumbAt(i).onFinishTemporaryDetach();
                    // The index picks the badge corner, the bookmark check and the page opened
                    // when that image is tapped.
                    getThumbAt(i).bind(model, new File(pathInfos[i]), 1, i);
                }
            }else {
                // A single path needs exactly one visible image view: one is created if there are
                // none and any extras are hidden.
                if (getThumbCount() == 0)
                {
                    addThumbnail();
                }
                else if (getThumbCount() > 1)
                {
                    for (int i = 1; i < getThumbCount(); i++)
                    {
                        getThumbAt(i).setVisibility(View.GONE);
                        getThumbAt(i).onStartTemporaryDetach();
                    }
                }
                getThumbAt(0).onFinishTemporaryDetach();
                getThumbAt(0).setVisibility(View.VISIBLE);
                // Index -1 marks a single page, which maps to the top-right badge corner, and the
                // model's page count lets a tap pick a part of the image.
                getThumbAt(0).bind(model, new File(model.path), model.pageCount, -1);
            }
        }

        /**
         * Unites the bounds of all images placed side by side, each shifted by the widths before
         * it, giving the area covered by the whole combined thumbnail.
         */
        public RectF getImageBounds()
        {
            RectF rect = new RectF();
            if (model.path.contains(";"))
            {
                float totalOffset=0;
                String[] pathInfos = model.path.split(";");
                for (int i=0; i< pathInfos.length; ++i)
                {
                    ThumbnailItemView thumb = getThumbAt(i);
                    RectF r = new RectF();
                    thumb.image.getHierarchy().getActualImageBounds(r);
                    float width = r.right - r.left;
                    r.left += totalOffset;
                    r.right += totalOffset;
                    rect.union(r);
                    totalOffset += width;
                }
            }
            else
            {
                ThumbnailItemView thumb = getThumbAt(0);
                thumb.image.getHierarchy().getActualImageBounds(rect);
            }
            return rect;
        }

        @Override
        protected void onDetachedFromWindow()
        {
            super.onDetachedFromWindow();

            // Stops observing once detached so a detached row is not rebound by later selection
            // changes.
            if (model != null)
            {
                model.removeObserver(this);
            }
        }

        public int getThumbCount()
        {
            return getChildCount();
        }

        public ThumbnailItemView getThumbAt(int i) {

            return (ThumbnailItemView) getChildAt(i);
        }

        /**
         * The field is assigned before applyModel, so applyModel sees the same model, skips the
         * observer swap and only rebinds the children.
         */
        public void setModel(PageThumbnailItem model)
        {
            this.model = model;
            applyModel(model);
        }

        @Override
        public void updateModel(Object model)
        {
            // Called from notifyObservers on the model this row observes, which rebinds the row
            // with the model's current state.
            setModel((PageThumbnailItem)model);
        }
    }

    /**
     * A single thumbnail image with its badge in one of the corners
     */
    public class ThumbnailItemView extends FrameLayout
    {
        PageThumbnailItem model;
        BadgeCorner cornerGravity;
        ThumbnailImageView image;
        IconOverlayView badge;
        File file;

        /**
         * Stacks the image with the badge above it in a frame; the badge is placed by gravity and
         * margins computed from the loaded image's bounds.
         */
        public ThumbnailItemView(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation)
        {
            super(context);
            image = new ThumbnailImageView(context, implementation);
            addView(image);
            badge = new IconOverlayView(context, implementation.getReaderTheme2());
            addView(badge);

            image.setListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // Once the final image is set its drawn bounds are stored in the model, the
                    // badge is placed against them, and the view is measured and laid out again at
                    // its current size so the new margins apply at once.
                    ThumbnailItemView.this.image.getHierarchy().getActualImageBounds(model.bounds);
                    applyCorner(cornerGravity);
                    relayout(ThumbnailItemView.this);
                }

            });

            // The host may provide a custom badge image file; without one the built-in bookmark
            // badge resource is used.
            this.file = implementation.getCustomThumbnailFile();

            if (file != null) {
                badge.setImageUri(Uri.fromFile(file));
            }
            else {
                badge.setImageResource(ResourceIds.bookmark_badge);
            }
        }


        private void applyCorner(BadgeCorner corner) {

            // A missing corner, such as an index with no entry in cornerByPosition, falls back to
            // the top-left corner.
            if (corner == null) {
                corner = BadgeCorner.TopLeft;
            }

            switch (corner) {
                case TopLeft:{
                    setGravityMargins(badge, (int) model.bounds.left, (int) model.bounds.top, 0, 0, Gravity.TOP | Gravity.LEFT);
                    break;
                }
                case TopRight:{
                    // The right margin is bounds.right minus its width, which is the image's left
                    // inset: bounds from 20 to 180 give a 20 px margin, matching the space on the
                    // right when the image is centred.
                    setGravityMargins(badge, 0, (int) model.bounds.top, (int) (model.bounds.right - model.bounds.width()), 0, Gravity.TOP | Gravity.RIGHT);
                    break;
                }
                case BottomRight:{
                    // The bottom margin is computed the same way from the top inset, placing the
                    // badge against the centred image's lower edge.
                    setGravityMargins(badge, 0, 0, (int) (model.bounds.right - model.bounds.width()), (int) (model.bounds.bottom - model.bounds.height()), Gravity.BOTTOM | Gravity.RIGHT);
                    break;
                }
                case BottomLeft:{
                    setGravityMargins(badge, (int) model.bounds.left, 0, 0, (int) (model.bounds.bottom - model.bounds.height()), Gravity.BOTTOM | Gravity.LEFT);
                    break;
                }
            }

        }

        private void relayout(View view) {
            // Remeasures at the current size and lays out at the current position, so margin
            // changes take effect without waiting for a new layout pass.
            view.measure(MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        }

        void bind(PageThumbnailItem model, File file, int pageCount, int pageIndex) {

            this.model = model;

            RectF bounds = new RectF();
            // The index picks the corner from cornerByPosition, and the badge is placed at once
            // from the model's stored bounds, which the load listener updates later.
            cornerGravity = cornerByPosition.get(pageIndex);
            applyCorner(cornerGravity);
            image.getHierarchy().getActualImageBounds(bounds);

            // The badge shows only when the host reports a bookmark for this chapter, page and
            // index.
            badge.setVisibility(image.implementation.isBookmarked(model.column, model.row, pageIndex) ? VISIBLE : GONE);
            image.bindImage(model, file, pageCount, pageIndex);
        }


        public void setGravityMargins(View view, int left, int top, int right, int bottom, int gravity) {

            // Margins and gravity are applied only when the view's layout params belong to this
            // frame type; otherwise nothing changes.
            if (view.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                params.gravity = gravity;
                params.setMargins(left, top, right, bottom);
                view.requestLayout();
            }
        }
    }

    /**
     * The thumbnail image, highlighting the touched page and opening it on tap
     */
    public static class ThumbnailImageView extends AESSimpleDraweeView {

        /**
         * Maps image coordinates to view coordinates; updateMatrix recomputes it whenever the
         * layout changes.
         */
        Matrix matrix = new Matrix();
        RectF imageRect = new RectF();
        RectF viewRect = new RectF();

        int column;
        int row;
        int cellCount;
        int pageIndex;

        float[] matrixValues = new float[4];
        /**
         * Semi-transparent black drawn over the touched page.
         */
        Paint highlightPaint = new Paint(){{setColor(0x80000000);}};
        boolean highlighted = false;
        int highlightIndex;
        /**
         * Posted with the tap timeout on touch down, so a touch that is cancelled or released
         * early shows no highlight.
         */
        Runnable highlightRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                highlighted = true;
                invalidate();
            }
        };

        DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation;

        public ThumbnailImageView(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation) {
            super(context);
            this.implementation = implementation;
            setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .setFadeDuration(100)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build());
        }

        /**
         * Fits the drawn image bounds into the full view rect, centred, the same way FIT_CENTER
         * places the image.
         */
        private void updateMatrix() {
            getHierarchy().getActualImageBounds(imageRect);
            viewRect.set(0, 0, getWidth(), getHeight());
            matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        }

        /**
         * Keeps the indices, page count and page index used on tap and for highlighting, then
         * starts loading the file.
         */
        void bindImage(PageThumbnailItem model, File file, int pageCount, int pageIndex) {

            column = model.column;
            row = model.row;
            this.cellCount = pageCount;
            this.pageIndex = pageIndex;

            setImageURI(Uri.fromFile(file));
        }

        @Override
        protected DraweeController getDraweeController(Uri lowResUri, Object callerContext,
                                                       ControllerListener listener) {

            // Requests are decoded with resize options of 2048 by 2048.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(lowResUri)
                            .setResizeOptions(new ResizeOptions(2048, 2048)).build();

            return Fresco.newDraweeControllerBuilder().setControllerListener(listener).setCallerContext(callerContext)
                 .setImageRequest(request).setOldController(getController()).build();
        }

        @Override
        public void init() {

            // Sets the content prefix only once: when streams are encrypted it points at the app's
            // resources provider and URL-encodes the key for the query string.
            if (_contentPrefix == null && InputStreamFactory.getInstance().isZaveCrypted()) {
                // use resources provider to decode on the fly
                _contentPrefix = "content://" + getContext().getApplicationContext().getPackageName() + ".resources_provider/resources/";
                try {
                    _urlEncodedKey = URLEncoder.encode(InputStreamFactory.getInstance().getKey(), "UTF-8");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {

                    // Otherwise, when the stream manager is streamable, the same provider prefix
                    // is used with an empty key; an uninitialized manager is only logged and
                    // leaves the prefix unset.
                    if(_contentPrefix == null && ZaveStreamManager.getInstance().isStreamable()){
                        // use resources provider to decode on the fly
                        _contentPrefix = "content://" + getContext().getApplicationContext().getPackageName() + ".resources_provider/resources/";
                        _urlEncodedKey = "";
                    }

                } catch (NotInitializedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            if (highlighted && highlightIndex != -1)
            {
                getHierarchy().getActualImageBounds(imageRect);

                matrix.mapRect(viewRect, imageRect);

                // A single-page cell is highlighted whole; otherwise only the touched slice is
                // covered: a 300 px image with 3 pages and index 1 shades from 100 to 200.
                if (cellCount == 1)
                {
                    canvas.drawRect(viewRect, highlightPaint);
                }
                else
                {
                    canvas.drawRect(
                            viewRect.left + (int)((viewRect.width() / cellCount) * highlightIndex),
                            viewRect.top,
                            viewRect.left + (int)((viewRect.width() / cellCount) * (highlightIndex + 1)),
                            viewRect.bottom,
                            highlightPaint);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);

            if (changed)
            {
                updateMatrix();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            boolean handled = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Works out which page of a combined image was touched; the index stays -1 when
                // the touch falls outside the image bounds.
                if (cellCount > 1)
                {
                    highlightIndex = -1;

                    matrixValues[0] = event.getX();
                    matrixValues[1] = event.getY();

                    matrix.mapPoints(matrixValues, 0, matrixValues, 0, 1);

                    getHierarchy().getActualImageBounds(imageRect);

                    int widthInt = (int) imageRect.width();

                    if ((matrixValues[0] > 0 && matrixValues[0] < widthInt &&
                            matrixValues[1] > 0 && matrixValues[1] < imageRect.height()))
                    {
                        // which of the combined pages was touched
                        int tab = (int)(matrixValues[0] / (widthInt / (float)cellCount));
                        highlightIndex = tab;
                    }
                }

                // Handling the down event is what lets this view receive the release that follows.
                postDelayed(highlightRunnable, ViewConfiguration.getTapTimeout());
                handled = true;

            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // The highlight is cleared and any pending highlight callback removed before
                // navigating.
                highlighted = false;
                removeCallbacks(highlightRunnable);

                // a combined thumbnail without page index opens the touched page,
                // otherwise the given page index, else the page itself
                if (pageIndex == -1 && cellCount > 1) {
                    implementation.goToPage(column, row, highlightIndex);
                }
                else if (pageIndex != -1) {
                    implementation.goToPage(column, row, pageIndex);
                }
                else {
                    implementation.openPage(column, row);
                }

                invalidate();
                handled = true;
            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                // A cancelled touch only clears the highlight; nothing is opened.
                highlighted = false;
                removeCallbacks(highlightRunnable);
                invalidate();
                handled = true;
            }

            return handled || super.onTouchEvent(event);
        }

        @Override
        public void setImageURI(Uri uri, Object callerContext) {

            // URIs with an empty path are ignored and the current controller is kept.
            if (!TextUtils.isEmpty(uri.getPath())) {
                try {
                    // When streams are encrypted or streamable the file path is rewritten to the
                    // provider URI with the key as a query parameter; if the check throws, the
                    // plain file URI is used.
                    if( InputStreamFactory.getInstance().isZaveCrypted() || ZaveStreamManager.getInstance().isStreamable() ){
                        uri = Uri.parse(_contentPrefix+uri.getPath()+"?key="+_urlEncodedKey);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // The previous controller is passed in so the pipeline can reuse it when the view
                // is rebound.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setControllerListener(_controllerListener)
                                .setCallerContext(callerContext)
                                .setUri(uri)
                                .setOldController(getController())
                                .build();

                setController(controller);
            }
        }


    }

    /**
     * An icon drawn over a slightly bigger outline of itself
     */
    public class IconOverlayView extends FrameLayout {

        SimpleDraweeView shadowView;
        SimpleDraweeView iconView;

        public IconOverlayView(Context context, UserInterfaceService.Theme theme) {
            super(context);

            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The 18 unit icon is centred over a 24 unit copy tinted with an outline colour,
            // leaving a rim of (24 - 18) / 2 = 3 units on each side.
            final int iconSize = Pixels.toPixels(18);
            final int shadowSize = Pixels.toPixels(24);

            shadowView = new SimpleDraweeView(context){{
                setColorFilter(AQColorUtils.outlineColor(theme.getAccentColor()));
                setLayoutParams(new FrameLayout.LayoutParams(shadowSize, shadowSize));
            }};
            addView(shadowView);

            iconView = new SimpleDraweeView(context){{
                setColorFilter(theme.getAccentColor());
                setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
            }};
            addView(iconView);
        }

        /**
         * Both copies get the same resource so the outline always matches the icon's shape.
         */
        void setImageResource(int resId){
            iconView.setImageResource(resId);
            shadowView.setImageResource(resId);
            iconView.requestLayout();
        }

        /**
         * The same file is loaded into both the icon and its outline copy.
         */
        public void setImageUri(Uri uri) {
            iconView.setImageURI(uri);
            shadowView.setImageURI(uri);
        }
    }

    /**
     * The adapter calls this for every cell, so a subclass can override it to supply different row
     * views.
     */
    public DocumentThumbnailsBrowserItemInflater getDocumentThumbnailsBrowserItemInflater()
    {
        return itemInflater;
    }


    /**
     * Takes effect on the next bind; for example setCornerForPosition(-1, BottomRight) moves the
     * badge of single pages to the bottom-right corner.
     */
    public void setCornerForPosition(int position, BadgeCorner corner) {
        cornerByPosition.put(position, corner);
    }

    public DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation getImplementation() {
        return implementation;
    }
}
