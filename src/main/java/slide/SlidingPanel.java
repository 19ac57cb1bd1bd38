/*
 * Hosts a single content view that slides in from one side. Measuring and layout size the content
 * as a fraction of the panel minus padding, never below the minimums, and pin it to the sliding
 * side. Open and closed are scroll offsets of the panel itself, taken from getHiddenOffset and
 * applied at once or through a Scroller that computeScroll advances frame by frame. Every state
 * change passes through setOpened, which also handles visibility and listeners; a built-in touch
 * listener closes the open panel on a tap outside the content.
 */
package slide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.concurrent.CopyOnWriteArrayList;

public class SlidingPanel extends ViewGroup {

    public interface OnSlideListener{
        void onStateChanged(boolean isOpened);
    }

    private Paint redPaint = new Paint(){{
        setColor(Color.RED);
    }};

    protected View contentView;

    /**
     * LEFT, START, RIGHT, END, TOP or BOTTOM; any other value leaves the content at the top-left
     * and never hidden.
     */
    protected int slidingSide = Gravity.RIGHT;
    protected boolean isOpen = false;
    /**
     * Set when any animated scroll starts; combined with !isOpen, it tells computeScroll to hide
     * the panel once the scroll ends.
     */
    protected boolean hiding = false;
    /**
     * Stays true until the first measure after new content, when the size needed for the state
     * offset is known.
     */
    protected boolean measurePending=true;

    protected View.OnTouchListener touchListener;

    protected float widthRatio=.5f;
    protected float heightRatio=1f;
    protected int contentViewMinimumHeight = 0, contentViewMinimumWidth = 0;

    /**
     * Copy-on-write lets a listener add listeners while it is being notified without breaking the
     * loop.
     */
    protected CopyOnWriteArrayList<OnSlideListener> listeners = new CopyOnWriteArrayList<OnSlideListener>();
    protected Scroller scroller;

    public SlidingPanel(Context context) {
        this(context, null);
    }

    @Deprecated
    @Override
    public void addView(View child) {

        if (contentView != null)
            throw new UnsupportedOperationException("This view already have a bound child");

        setContentView(child); //As is only one child...
    }

    /**
     * Layout inflation adds the child declared in XML here; it is bound as the content view too.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child);
    }

    /**
     * Cancels any running scroll and starts a 250 ms scroll covering the remaining distance to the
     * target; invalidate makes computeScroll run on the next draw.
     */
    protected void smoothScrollTo(Pair<Integer,Integer> finalPosition){
        hiding = true;
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(),getScrollY(),finalPosition.first-getScrollX(),finalPosition.second-getScrollY(),250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // While the Scroller runs, each frame applies its offset and requests another. Once a
        // close animation has finished, the still-visible panel is set GONE and laid out again,
        // and hiding is cleared so this happens only once.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }else if(hiding && !isOpen && getVisibility() == VISIBLE) {
            super.setVisibility(GONE);
            hiding = false;
            requestLayout();
        }
    }

    /**
     *
     * @return scroll offset for the current state, (0, 0) when open
     */
    protected Pair<Integer,Integer> getHiddenOffset(){
        // Example: closed on the left with content 300 wide gives (300, 0); scrolling by a
        // positive x draws the content 300 pixels further left, just out of view. Right and bottom
        // use negative values to push it the other way. Reads measured sizes, so the content must
        // be bound and measured first.
        int x=0, y=0;
        if(!isOpen) {
            switch (slidingSide) {
                case Gravity.LEFT:
                case Gravity.START:
                    x = contentView.getMeasuredWidth();
                    break;
                case Gravity.RIGHT:
                case Gravity.END:
                    x = -contentView.getMeasuredWidth();
                    break;
                case Gravity.TOP:
                    y = contentView.getMeasuredHeight();
                    break;
                case Gravity.BOTTOM:
                    y = -contentView.getMeasuredHeight();
            }
        }
        return new Pair<>(x,y);
    }

    protected void jumpScrollTo(Pair<Integer,Integer> finalPosition){
        scrollTo(finalPosition.first,finalPosition.second);
        invalidate();
    }


    public void setSizeRatio(float widthRatio, float heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        requestLayout();
    }

    /**
     * Show slider with animation.
     */

    public void open() {
        setState(true);
    }


    /**
     * Hides slider with animation.
     */
    public void close() {
        setState(false);
    }

    public void toggle() {
        setState(!isOpen);
    }

    public void setState(boolean open) {
        setOpened(open, true, false);
    }

    public void setOpenedAnimated(boolean open, boolean animated) {
        setOpened(open, animated, false);
    }

    /**
     *
     * @param open new state
     * @param animated scrolls smoothly instead of jumping
     * @param force applies the state even if it did not change
     */
    public void setOpened(boolean open, boolean animated, boolean force) {
        // A call with the current state does nothing unless forced. isOpen is updated first
        // because getHiddenOffset reads it.
        if (isOpen != open || force) {
            isOpen = open;
            // The panel is made visible before an animated scroll, and computeScroll hides it when
            // a close ends; without animation, visibility follows the state at once.
            if (animated) {
                super.setVisibility(VISIBLE);//ensure its visibility for I see the animation!
                smoothScrollTo(getHiddenOffset());
            } else {
                jumpScrollTo(getHiddenOffset());
                super.setVisibility(open ? VISIBLE : GONE);
            }
            setClickable(open);

            if (listeners != null)
                for (OnSlideListener listener : listeners)
                    listener.onStateChanged(isOpen);

            // Skipped during a layout pass, since onMeasure itself calls this method with force.
            if (!isInLayout())
                requestLayout();
        }
    }

    /**
     * Adds a listener for panel opening/closing.
     *
     * @param listener listener to add.
     */
    public void addSlideListener(OnSlideListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if(contentView == null)
            return;

        // Uses the same sizing as onMeasure, but from the actual bounds. Example: width 1000,
        // widthRatio 0.5 and padding 20 on each side give max(500 - 40, minimum) = 460.
        int sliderWidth = Math.max((int)((r-l)*widthRatio)-getPaddingLeft()-getPaddingRight(),contentViewMinimumWidth);
        int sliderHeight = Math.max((int)((b-t)*heightRatio)-getPaddingTop()-getPaddingBottom(),contentViewMinimumHeight);

        int xOffset = 0;
        int yOffset = 0;

        // Reapplies the current state's offset, so after a resize a closed panel is hidden by the
        // new content size.
        jumpScrollTo(getHiddenOffset());
        switch (slidingSide) {
            case Gravity.LEFT:
            case Gravity.START:
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                // Right and bottom panels are pinned to the far edge, so the offset is the
                // remaining space inside the padding.
                xOffset = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - sliderWidth;
                break;
            case Gravity.TOP:
                break;
            case Gravity.BOTTOM:
                // Example: measured height 800, no padding and slider height 400 give yOffset 400,
                // so the content spans 400 to 800.
                yOffset = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - sliderHeight;
        }

        contentView.layout(xOffset+getPaddingLeft(), yOffset+getPaddingTop(), xOffset+getPaddingLeft()+sliderWidth, yOffset+getPaddingTop()+sliderHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No content yet, or removed: the panel takes the size offered and onLayout lays out nothing.
        if(contentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int contentViewWidth = Math.max((int)(parentWidth*widthRatio)-getPaddingLeft()-getPaddingRight(),contentViewMinimumWidth);
        final int contentViewHeight = Math.max((int)(parentHeight*heightRatio)-getPaddingTop()-getPaddingBottom(),contentViewMinimumHeight);

        // The content keeps the parent's modes but gets its ratio-scaled size; for example,
        // AT_MOST 1000 with widthRatio 0.5 and no padding becomes AT_MOST 500.
        contentView.measure(MeasureSpec.makeMeasureSpec(contentViewWidth, parentWidthMode),
               MeasureSpec.makeMeasureSpec(contentViewHeight, parentHeightMode));

        // Forced, unanimated setOpened now that the content has a measured size, so a closed panel
        // is placed fully out of view.
        if (measurePending) {
            measurePending = false;
            setOpened(isOpen, false, true);
        }

        // With WRAP_CONTENT the panel shrinks to the content plus padding; View's default
        // measuring takes the AT_MOST sizes below as given.
        if(getLayoutParams().width == LayoutParams.WRAP_CONTENT)
            parentWidth = contentView.getMeasuredWidth()+getPaddingLeft()+getPaddingRight();
        if(getLayoutParams().height == LayoutParams.WRAP_CONTENT)
            parentHeight = contentView.getMeasuredHeight()+getPaddingTop()+getPaddingBottom();

        super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth,MeasureSpec.AT_MOST),
               MeasureSpec.makeMeasureSpec(parentHeight,MeasureSpec.AT_MOST));// set measures default
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Only the bound content can be removed; after that the panel lays out nothing until new
     * content is set.
     */
    @Deprecated
    @Override
    public void removeView(View view) {
        if (view != contentView)
            throw new UnsupportedOperationException("No child bound");

        super.removeView(contentView);
        contentView = null;
    }

    /**
     * Replaces any earlier content and marks the first-measure step as pending. The content's own
     * minimum size is copied only while both panel minimums are zero, so values set earlier win.
     */
    public void setContentView(View view) {
        if (contentView != null)
            super.removeView(contentView);
        contentView = view;
        super.addView(contentView);
        measurePending=true;

        if (contentViewMinimumWidth == contentViewMinimumHeight && (contentViewMinimumHeight|contentViewMinimumWidth)==0){//copy the minimums, if are not set.
            setContentViewMinimumHeight(contentView.getMinimumHeight());
            setContentViewMinimumWidth(contentView.getMinimumWidth());
        }
        requestLayout();
    }

    public View getContentView(){
        return contentView;
    }

    /**
     * Closes without animation or force, so a panel that was already closed does not move here;
     * the requested layout applies the offset for the new side.
     */
    public void setSlidingSide(int slidingSide) {
        this.slidingSide = slidingSide;
        setOpened(false, false, false);
        requestLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        // Stops a closed, GONE panel from being revealed, so only setOpened, which calls super
        // directly, can show it; hiding is always allowed.
        if(!(getVisibility()==GONE && visibility!=GONE && !isOpen))
            super.setVisibility(visibility);
    }

    public int getContentViewMinimumWidth() {
        return contentViewMinimumWidth;
    }

    public int getContentViewMinimumHeight() {
        return contentViewMinimumHeight;
    }

    public void setContentViewMinimumHeight(int contentViewMinimumHeight) {
        this.contentViewMinimumHeight = contentViewMinimumHeight;
    }

    public void setContentViewMinimumWidth(int contentViewMinimumWidth) {
        this.contentViewMinimumWidth = contentViewMinimumWidth;
    }

    public void setInterpolator(Interpolator interpolator){
        // A new Scroller starts idle, so a scroll running on the old one does not continue.
        scroller=new Scroller(getContext(),interpolator);
    }


    @Override
    public boolean isShown() {
        return super.isShown() && isOpen;
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        // Stores the caller's listener rather than installing it; the panel's own listener stays
        // in place and forwards the events it does not consume.
        this.touchListener = touchListener;
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SlidingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, null);
        setWillNotDraw(false);
        super.setOnTouchListener(new OnTouchListener() {
            private boolean touchStarted = false;
            // True when a touch falls outside the content's share of the panel; for example, LEFT
            // with width 1000 and widthRatio 0.5 means x above 500. START and END return false, so
            // the tap-to-close gesture works only with the four absolute sides.
            private boolean isTouchOnEdge(MotionEvent event){
                switch (slidingSide){
                    case Gravity.LEFT:
                        return event.getX() > (getMeasuredWidth() * widthRatio);
                    case Gravity.RIGHT:
                        return event.getX() < (getMeasuredWidth() - getMeasuredWidth() * widthRatio);
                    case Gravity.TOP:
                        return event.getY() > (getMeasuredHeight() * heightRatio);
                    case Gravity.BOTTOM:
                        return event.getY() < (getMeasuredHeight() - getMeasuredHeight() * heightRatio);
                }
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A down outside the content of an open panel is consumed and remembered; a later
                // up outside closes the panel. Any other event goes to the caller's listener.
                switch(event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        if(isTouchOnEdge(event) && isOpen) {
                            touchStarted = true;
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(isTouchOnEdge(event) && isOpen && touchStarted) {
                            touchStarted = false;
                            close();
                            return true;
                        }
                }
                if(touchListener!=null && touchListener.onTouch(v, event))
                    return true;
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


}
