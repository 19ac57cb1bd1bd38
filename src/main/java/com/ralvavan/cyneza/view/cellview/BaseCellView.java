/*
 * A card cell that binds one catalog item, sizes itself from that item and reports the size it
 * settles on. After inflation it looks up its title, subtitle, image and container children.
 * updateModel writes the item's priority and rank into those children's layout params as height
 * and width. onMeasure then derives the missing dimension from the model's scale when the card
 * wraps its content, measures again with exact sizes and passes the result to onSizeResolved.
 * Outside the layout editor onMeasure reads the model, so updateModel has to run before the first
 * measure pass.
 */
package com.ralvavan.cyneza.view.cellview;

import app.kiosk.catalog.BaseItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.videobanner.ModelBindable;

import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;

import resources.DimenRes;
import resources.IdRes;

public abstract class BaseCellView<T extends BaseItem> extends CardView
        implements ModelBindable<T> {
    protected TextView titleView;
    protected TextView subtitleView;
    protected CacheSimpleDraweeView imageView;
    protected View containerView;

    protected boolean highlighted;
    /**
     * Set by updateModel. Nothing in this class clears it.
     */
    protected boolean hasModel;

    protected T model;

    public BaseCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static, so callers can compute row gaps without an instance. Each dimension is truncated to
     * whole pixels before the two are added.
     */
    public static int getVerticalSpacing(Context context) {
        return context.getResources().getDimensionPixelOffset(DimenRes.cellVerticalSpacing) +
               context.getResources().getDimensionPixelOffset(DimenRes.cellVerticalMargin);
    }

    /**
     * Receives the final content width (padding excluded) and the image height. The height is 0
     * whenever neither dimension wraps or the scale is not positive, because adjustedHeight is
     * only set inside that branch.
     */
    protected abstract void onSizeResolved(int width, int height);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups run before the edit-mode check so that previews still hold child references.
        // setupViews is skipped in the editor.
        titleView = (TextView) findViewById(IdRes.cellTitle);
        subtitleView = (TextView) findViewById(IdRes.cellSubtitle);
        imageView = (CacheSimpleDraweeView) findViewById(IdRes.cellImage);
        containerView = findViewById(IdRes.cellContainer);

        if (isInEditMode())
            return;

        setupViews();
    }

    /**
     * True when either side is a real positive size; Integer.MAX_VALUE counts as unset. For
     * example, (0, 300) gives true and (Integer.MAX_VALUE, 0) gives false.
     */
    protected boolean isSizeSpecified(int width, int height) {
        return (width > 0 && width != Integer.MAX_VALUE) ||
               (height > 0 && height != Integer.MAX_VALUE);
    }

    /**
     * Hook that runs once after inflation, outside edit mode.
     */
    protected void setupViews() {
        // Do nothing
    }

    protected void setHidden(TextView view, boolean hidden) {
        // INVISIBLE keeps the view's space in the layout, so hiding text does not shift the other
        // children.
        view.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Stacks the image above the title, the title above the subtitle, and pins the subtitle to the
     * parent's bottom. An anchor of 0 clears any BELOW rule. All three children must carry
     * RelativeLayout.LayoutParams or the casts throw.
     */
    protected void applyLayoutRules() {
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.ABOVE, IdRes.cellTitle);
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.ABOVE, IdRes.cellSubtitle);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
        ((RelativeLayout.LayoutParams) subtitleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) subtitleView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);

    }

    @Override
    public void updateModel(T item) {
        model = item;
        hasModel = true;

        // A value of 0 leaves that dimension untouched. Any other value goes straight into the
        // layout params, so WRAP_CONTENT (-2) and MATCH_PARENT (-1) are valid as well as pixel
        // sizes.
        int priority = model.getPriority();
        int rank = model.getRank();

        if (priority != 0) {
            getLayoutParams().height = priority;
            containerView.getLayoutParams().height = priority;
            imageView.getLayoutParams().height = priority;

            // The bottom-anchored stacking is applied only for fixed pixel or MATCH_PARENT
            // heights. A wrapped height is resolved later in onMeasure.
            if (priority != ViewGroup.LayoutParams.WRAP_CONTENT) {
                applyLayoutRules();
            }
        }

        if (rank != 0) {
            getLayoutParams().width = rank;
            containerView.getLayoutParams().width = rank;
            imageView.getLayoutParams().width = rank;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass produces the measured size that the derived values start from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        int internalWidth = getMeasuredWidth() - hPadding;
        int internalHeight = getMeasuredHeight() - vPadding;

        int pWidth = internalWidth;
        int pHeight = internalHeight;

        // Skipped when both content sides are 0 or less. In that case onSizeResolved is not called
        // either.
        if (pWidth > 0 || pHeight > 0) {
            float scale = 0f;

            // The layout editor has no model, so it uses a fixed 0.7 ratio.
            if (!isInEditMode())
                scale = model.getScale();
            else
                scale = 0.7f;

            int adjustedHeight = 0;

            // Scale acts as image width divided by image height. When both dimensions wrap, the
            // height branch wins.
            if (scale > 0 && (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ||
                    getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) ) {
                int adjustedWidth = 0;

                if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    adjustedWidth = pWidth;
                    // For example, width 300 and scale 0.7 give ceil(428.57) = 429 for the image.
                    // The card height is 429 plus the two text heights.
                    adjustedHeight = (int) Math.ceil(adjustedWidth / scale);
                    pHeight = adjustedHeight + titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight();
                } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    int imageHeight = pHeight - (titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight());
                    float num = imageHeight * scale;
                    // Adds one pixel when imageHeight * scale has a fraction. For example, 401 *
                    // 0.7 = 280.7 gives a height of 402 and a width of (int) 281.4 = 281. The
                    // container keeps the original pHeight.
                    adjustedHeight = imageHeight + (int) Math.ceil(num - (int) num);
                    adjustedWidth = (int) (adjustedHeight * scale);
                    pWidth = adjustedWidth;
                }

                // Pushes the derived sizes to the children before the exact second measure, so
                // that they lay out at the same size.
                titleView.getLayoutParams().width = pWidth;
                subtitleView.getLayoutParams().width = pWidth;
                imageView.getLayoutParams().width = pWidth;
                imageView.getLayoutParams().height = adjustedHeight;
                containerView.getLayoutParams().width = pWidth;
                containerView.getLayoutParams().height = pHeight;

                // Padding is added back because the derived values exclude it.
                super.onMeasure(MeasureSpec.makeMeasureSpec(pWidth + hPadding, MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(pHeight + vPadding, MeasureSpec.EXACTLY));
            }

            if (!isInEditMode())
                onSizeResolved(pWidth, adjustedHeight);
        }
    }
}
