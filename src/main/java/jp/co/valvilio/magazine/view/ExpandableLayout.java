package jp.co.valvilio.magazine.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import ui.attrs.AttributeIdTable;

/**
 * A layout that shows only a portion of a larger content view, and will expand
 * the full content with triggered click event.
 */
public class ExpandableLayout extends LinearLayout {

    private final int triggerViewId;
    private final int contentViewId;

    private View triggerView;
    private View contentView;
    private int contentHeight;
    private int collapsedHeight;
    private int animationDuration;
    private boolean collapsedOnStart;
    private boolean collapsed;
    private boolean handleTriggerVisible = true;

    private OnExpandListener expandListener;

    /**
     * Callback to listen to layout's state change
     */
    public interface OnExpandListener {

        /**
         * Called when the trigger is clicked while the content is expanded; the content then collapses.
         *
         * @param triggerView the ui view that was clicked
         * @param contentView the ui view that shows the content
         */
        void onExpand(View triggerView, View contentView);

        /**
         * Called when the trigger is clicked while the content is collapsed; the content then expands.
         *
         * @param triggerView the ui view that was clicked
         * @param contentView the ui view that shows the content
         */
        void onCollapse(View triggerView, View contentView);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indices below are positions in this table, so reordering the table changes
        // which values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIdTable.expandableLayoutAttrs, 0, 0);

        // A missing id fails inflation immediately rather than at first layout.
        triggerViewId = a.getResourceId(5, -1);
        if (triggerViewId == -1) {
            throw new IllegalArgumentException("Must specify a trigger view id");
        }

        contentViewId = a.getResourceId(3, -1);
        if (contentViewId == -1) {
            throw new IllegalArgumentException("Must specify a content view id");
        }

        // With no collapsed height given, WRAP_CONTENT (-2) is stored, so the content height is
        // always larger and the trigger stays visible.
        collapsedHeight = (int) a.getDimension(1, LayoutParams.WRAP_CONTENT);
        animationDuration = a.getInteger(0, 500);
        collapsedOnStart = a.getBoolean(4, true);

        a.recycle();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // An expanded view was left at the animation's final pixel height; resetting to
        // WRAP_CONTENT lets it fit the new width after rotation.
        if (!collapsed) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(params);
            requestLayout();
        }

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        triggerView = findViewById(triggerViewId);
        if (triggerView == null) {
            throw new IllegalArgumentException("Could not find trigger view");
        }

        contentView = findViewById(contentViewId);
        if (contentView == null) {
            throw new IllegalArgumentException("Could not find content view");
        }

        // Runs after the children exist; the constructor cannot reach contentView.
        if (collapsedOnStart) {
            // Do crop the content view at beginning the layout starts
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = collapsedHeight;
            contentView.setLayoutParams(params);
            collapsed = true;
        }

        triggerView.setOnClickListener(new TriggerClickListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Need an initial measurement to cache the true size of the content.
        contentView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);

        contentHeight = contentView.getMeasuredHeight();

        // Handle visibility of trigger view only if enabled.
        if (handleTriggerVisible) {
            // If the full content height is less than / equal to the collapsed height, then hide
            // the trigger view.
            if (contentHeight <= collapsedHeight) {
                triggerView.setVisibility(View.GONE);
            } else {
                triggerView.setVisibility(View.VISIBLE);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set if the layout is initially collapsed or expanded.  This will change the internal
     * boolean tracking the state as well as change the UI.
     *
     * @param collapsed True if the content view should be collapsed.
     */
    public void setCollapsed(boolean collapsed) {
        // Does not animate and does not call the listener.
        this.collapsed = collapsed;

        final ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = collapsed ? collapsedHeight : LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(params);
        requestLayout();
    }

    protected int getContentViewId() {
        return contentViewId;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    /**
     * Set if the trigger view visibility should be managed based on whether or not the
     * content is large enough for needing expansion.  Enabled by default.
     *
     * @param enabled True if the layout's trigger view visibility should be managed.
     */
    public void setHandleTriggerVisiblility(boolean enabled) {
        handleTriggerVisible = enabled;
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    /**
     * Animates the content's layout height linearly from start to end, e.g. 100 to 400 at time 0.5
     * gives 250.
     */
    private final class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int heightDelta;

        public ExpandAnimation(int startHeight, int endHeight) {
            this.startHeight = startHeight;
            this.heightDelta = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = (int) (startHeight + heightDelta * interpolatedTime);
            contentView.setLayoutParams(params);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private class TriggerClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            ExpandAnimation ani;

            // The listener names are swapped: collapsing calls onExpand and expanding calls
            // onCollapse, matching the interface docs.
            if (!collapsed) {
                // Collapse the content
                ani = new ExpandAnimation(contentHeight, collapsedHeight);
                if (expandListener != null) {
                    expandListener.onExpand(triggerView, contentView);
                }
            } else {
                // Expand the content
                ani = new ExpandAnimation(collapsedHeight, contentHeight);
                if (expandListener != null) {
                    expandListener.onCollapse(triggerView, contentView);
                }
            }

            ani.setDuration(animationDuration);
            contentView.startAnimation(ani);

            // The state flips when the animation starts, so a second click mid-animation animates
            // back from the stored end heights, not the current one.
            collapsed = !collapsed;
        }
    }
}
