package com.ralvavan.dp.reader.layoutelements;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch2;

import actions.GenericAction;
import actions.QuizButtonAction;
import actions.SetTapActionsAction;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.PathShape;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutState;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.graphics.AQColorUtils;

import events.ElementEvent;

import app.drawing2.DebugDraw;

import view.utils.Pixels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements Animation.AnimationListener
{
    private static String TAG = "LayoutElement";

    public interface AwaitingAnimationListener
    {
        public void onComplete();

        public boolean isComplete();
    }

    private AwaitingAnimationListener awaitingAnimationListener;

    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    protected Handler handler = SafeHandler.getInstance().createHandler();

    private boolean animating;
    protected boolean parallaxEnabled = true;

    private boolean pendingVisibility;

    private PointF offset;
    private Paint outlinePaint;

    protected ViewPropertyAnimator alphaAnimator = null;
    protected LayoutContainer layoutContainer;
    protected Constants.Rect frame;
    protected Constants.Rect pageFrame;
    protected AnimationMultiple pageAnimation;

    /**
     * Visible part of the parent and the parent's rect, as last given to
     * {@link #onVisibleRectChanged(Constants.Rect, Constants.Rect)}; null until then.
     */
    protected Constants.Rect parentVisibleRect;
    protected Constants.Rect parentRect;
    protected double parentScale;
    /**
     * Last scale given to {@link #setFactorScale(double)}; subclasses size their content with it.
     */
    protected double factorScale = 1.0;
    protected double screenFitScale;
    protected T description;
    protected Constants.Rect layoutRect = new Constants.Rect();
    /**
     * Represents the rectangle of this layoutElement in respect to the zoom
     * factor and the height/width of the page This attribute as to be updated
     * at each time the page size or the zoom factor changed
     * 
     */
    public Constants.Rect bounds;
    private Constants.Rect screenRect;
    private int[] locationOnScreen;
    private List<AveActionDescription> onTapActions;
    private int tapExecutionCount = 0;
    private boolean inFullscreen = false;
    private boolean blockGesture;
    protected AveActionListener actionListener;

    protected Paint textPaint = new Paint();
    protected int debugTextSize = -1;

    public LayoutElement(Context context)
    {
        super(context);
        init();
        this.onTapActions = new ArrayList<AveActionDescription>();
    }

    /**
     * Calls clearAnimation() only if we don't have an AwaitingAnimationListener or if it's set but not complete
     * Then clearAnimation() will fire a complete only in this case
     * Then manually call complete() so that it's always complete after this call
     */
    private void cancelAwaitingAnimation()
    {
        // An awaiting listener that is already complete means its animation has finished, so
        // clearAnimation() is skipped to avoid a second completion through onAnimationEnd.
        if (awaitingAnimationListener == null || !awaitingAnimationListener.isComplete()) clearAnimation();
        // After this block an incomplete listener has been completed and dropped, so callers can
        // rely on completion having happened exactly once.
        if (getAwaitingAnimationListener() != null && !awaitingAnimationListener.isComplete())
        {
            awaitingAnimationListener.onComplete();
            awaitingAnimationListener = null;
        }
    }

    /**
     * Converts the description's relative frame (fractions of a reference size) into absolute
     * units. With page mode 5 the reference is the container bounds, otherwise the original page
     * size. A relative x of 0.1 on a 1000-wide page at factor 2 gives an origin of 200.
     */
    private Constants.Rect computeBounds(LayoutElementDescription description, double factorScale)
    {
        Constants.Rect rect = new Constants.Rect();

        if (description != null)
        {
            Constants.Rect relativeFrame = description.getRelativeFrame();
            boolean containerRelative;

            // page mode 5 places the element relative to the container bounds
            if (this.getLayoutElementDescription() != null && this.getLayoutElementDescription().getPage() != null)
                containerRelative = this.getLayoutElementDescription().getPage().getMode() == 5;
            else
                containerRelative = false;

            if (containerRelative)
            {

                // With no container yet, the result stays an empty rect; refreshLayout then falls
                // back to the non-page-relative bounds.
                if (layoutContainer != null)
                {
                    Constants.Rect boundsWithoutPadding = layoutContainer.getBounds();
                    Constants.Size size = boundsWithoutPadding.size;

                    rect.origin.x = relativeFrame.origin.x * size.width * factorScale;
                    rect.origin.y = relativeFrame.origin.y * size.height * factorScale;
                    rect.size.width = relativeFrame.size.width * size.width * factorScale;
                    rect.size.height = relativeFrame.size.height * size.height * factorScale;
                }
            }
            else
            {
                Constants.Size size = description.getOriginalPageSize();
                if (relativeFrame != null && size != null)
                {
                    rect.origin.x = relativeFrame.origin.x * size.width * factorScale;
                    rect.origin.y = relativeFrame.origin.y * size.height * factorScale;
                    rect.size.width = relativeFrame.size.width * size.width * factorScale;
                    rect.size.height = relativeFrame.size.height * size.height * factorScale;
                }
            }
        }

        return rect;
    }

    private void init()
    {
        this.screenRect = new Constants.Rect();
        this.locationOnScreen = new int[2]; // this is to avoid to init this array at each getRectInScreenPhone call
        this.bounds = new Constants.Rect();
        this.offset = new PointF();
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(2);
        this.outlinePaint.setColor(AQColorUtils.getRandomColor());

        blockGesture = false;

        pendingVisibility = true;
        animating = false;

        initAnimations();

        if (EngineConfig.debugOverlay)
        {
            this.initDebugTextSize();
        }
    }

    /**
     * Method called by the {@link EnginePage} when its content is ready. This
     * method must be override if the {@link LayoutElement} must do any
     * operation when the content is ready.
     */
    public void onContentLoaded()
    {
        this.loaded = true;

        this.updateVisibility();
        this.resetState();

        // Posted rather than applied inline so the injected state is handled after resetState and
        // the current layout pass. It is cleared afterwards so that it applies only once.
        if (description.getInjectedState() != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onStateChanged(description.getInjectedState());
                    description.setInjectedState(null);
                }
            });
        }
    }

    /**
     * Prepares and unloads this {@link LayoutElement} before reloading its
     * content and inner element.
     */
    public void reloadContent()
    {
        prepareLoad();
        onContentLoaded();
        handleOnTap();
    }

    /**
     * Called when the associated {@link EnginePage} receive a layout change
     * event. At this point, the {@link EnginePage} has already moved and this
     * method will be called by the {@link LayoutContainer} if there is a
     * difference on the visible {@link EnginePage}.
     * 
     * @param offsetX
     * @param offsetY
     * @param dragPageX
     * @param dragPageY
     * @param pageWidth
     * @param pageHeight
     */
    public void applyPageTransition(int offsetX, int offsetY, int dragPageX, int dragPageY, int pageWidth, int pageHeight,
            boolean leaving, LayoutContainer.PageTransitionDirection transitionDirection)
    {
        // A zero page size would divide by zero in computeTransitionOffset. Elements spanning the
        // page, gone elements, and rest positions get no parallax, so the offset is reset to zero.
        if (isOutOfBounds() || getVisibility() == View.GONE || pageHeight == 0 || pageWidth == 0 || (offsetX == 0 && offsetY == 0))
        {
            offset.x = 0.0f;
            offset.y = 0.0f;
            applyLayout();
            return;
        }

        // layoutContainer must be non-null here; isOutOfBounds above has already dereferenced it.
        DocumentSettings.Transition2 transition = layoutContainer.getPage().getParallaxType();
        if (parallaxEnabled && transition != null)
            computeTransitionOffset(transition, offsetX, offsetY, dragPageX, dragPageY, pageWidth, pageHeight, leaving, transitionDirection);

        applyLayout();
    }

    public void setFrames(Constants.Rect frame, Constants.Rect pageFrame)
    {
        this.frame = frame;
        this.pageFrame = pageFrame;
    }

    protected void updateVisibility()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                setVisibilityWithAlpha(getDPVisibility() ? View.VISIBLE : View.INVISIBLE);
            }
        };

        // View changes must run on the main thread; from any other thread the update is posted to
        // the handler.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            r.run();
        }
        else
        {
            handler.post(r);
        }

        PathShape animation = description.getAnimation();
        if (pageAnimation != null && animation != null)
        {
            if (animation.isVisible())
            {
                pageAnimation.seekTo(0l);
            }
        }
    }

    /**
     * Persist the visibility of the element if it is persistable
     * 
     * @return if persistent
     */
    protected boolean persistVisibility()
    {
        boolean isPersistent = description.isPersistent();

        if (isPersistent)
        {
            boolean isHidden = getVisibility() != View.VISIBLE;
            LayoutElementStateStore.getInstance().setLayoutElementValue(description.getId(), "hidden", isHidden);
        }

        return isPersistent;
    }

    /**
     * Computes the parallax offset of this {@link LayoutElement} for the page transition.
     * 
     * @param transition
     */
    protected void computeTransitionOffset(DocumentSettings.Transition2 transition, int offsetX, int offsetY, int dragPageX,
            int dragPageY, int pageWidth, int pageHeight, boolean leaving, LayoutContainer.PageTransitionDirection transitionDirection)
    {
        float pageSpeed = transition.getDuration();
        DocumentSettings.PagingMode pagingMode = transition.getPagingMode();

        // Parallax is based on the element's center point.
        double elementPosX = this.bounds.origin.x + this.bounds.size.width / 2;
        double elementPosY = this.bounds.origin.y + this.bounds.size.height / 2;

        if (pagingMode == DocumentSettings.PagingMode.NONE)
        {
            if (offset.x != 0)
                offset.x = 0;
            if (offset.y != 0)
                offset.y = 0;
        }
        else if (pagingMode == DocumentSettings.PagingMode.SIMPLE)
        {
            double dragX = 0;
            double dragY = 0;

            if (transitionDirection == LayoutContainer.PageTransitionDirection.LEFT_TO_RIGHT)
            {
                // SIMPLE mode: the element's fractional position along the travel direction,
                // scaled by the negated transition duration, sets how far it lags the page. An
                // element centered at 250 on a 1000-wide page with duration 2 moves offsetX *
                // -0.5.
                dragX = elementPosX / pageWidth;
            }
            else if (transitionDirection == LayoutContainer.PageTransitionDirection.RIGHT_TO_LEFT)
            {
                dragX = (pageWidth - elementPosX) / pageWidth;
            }
            else if (transitionDirection == LayoutContainer.PageTransitionDirection.TOP_TO_BOTTOM)
            {
                dragY = elementPosY / pageHeight;
            }
            else if (transitionDirection == LayoutContainer.PageTransitionDirection.BOTTOM_TO_TOP)
            {
                dragY = (pageHeight - elementPosY) / pageHeight;
            }

            dragX *= -pageSpeed;
            dragY *= -pageSpeed;

            offset.set((float) (offsetX * dragX), (float) (offsetY * dragY));
        }
        else if (pagingMode == DocumentSettings.PagingMode.DOUBLE)
        {
            // DOUBLE/MULTIPLE: the distance from the drag point in half-page units, so an element
            // half a page from the drag point gets factor 1 times the duration.
            double dragX = (elementPosX - dragPageX) / (pageWidth / 2.0f);
            double dragY = (elementPosY - dragPageY) / (pageHeight / 2.0f);

            dragX *= pageSpeed;
            dragY *= pageSpeed;

            offset.set((float) (Math.abs(offsetX) * dragX), (float) (Math.abs(offsetY) * dragY));
        }
        else if (pagingMode == DocumentSettings.PagingMode.MULTIPLE)
        {
            double dragX = (elementPosX - dragPageX) / (pageWidth / 2.0f);
            double dragY = (elementPosY - dragPageY) / (pageHeight / 2.0f);

            dragX *= pageSpeed;
            dragY *= pageSpeed;

            // For a one-axis drag the other axis offset is derived in proportion to the page
            // aspect ratio. A 100 px horizontal drag on a 1000x1500 page gives a vertical offset
            // of 150.
            if (offsetY == 0 && offsetX != 0)
            {
                int realOffsetY = (int) (pageHeight * ((float) offsetX / pageWidth));
                offset.set((float) (Math.abs(offsetX) * dragX), (float) (Math.abs(realOffsetY) * dragY));
            }
            else if (offsetX == 0 && offsetY != 0)
            {
                int realOffsetX = (int) (pageWidth * ((float) offsetY / pageHeight));
                offset.set((float) (Math.abs(realOffsetX) * dragX), (float) (Math.abs(offsetY) * dragY));
            }
            else
            {
                offset.set((float) (Math.abs(offsetX) * dragX), (float) (Math.abs(offsetY) * dragY));
            }
        }
    }

    /**
     * Method called by the Activity owning this {@link LayoutElement} when its onPause method is called.
     * 
     */
    public void onPause()
    {
        paused = true;
        pauseAnimation();
        pauseElement();
    }

    public void pauseAnimation()
    {
        if (pageAnimation != null && pageAnimation.isAnimationRunning())
        {
            pageAnimation.pauseAnimation();
        }
    }

    /**
     * Execute the {@link AveActionDescription} associated to this
     * {@link LayoutElement} if the {@link AveActionListener} isn't null.
     * 
     * @param aveAction
     */
    public void executeAction(final AveActionDescription aveAction)
    {
        if (actionListener != null)
        {
            this.actionListener.onAction(this, aveAction);
        }
    }

    /**
     * Execute the set of {@link AveActionDescription} associated to this {@link LayoutElement} if the
     * {@link AveActionListener} isn't null.
     * 
     * @param aveActions
     */
    public void executeActions(final List<AveActionDescription> aveActions)
    {
        if (actionListener != null)
        {
            this.actionListener.onActions(this, aveActions);
        }
    }

    /**
     * Called by this EnginePage on it's parent to indicate that it should prepare to be reloaded.
     */
    public void prepareLoad()
    {
        // Hides the element before reloading and fades it back in afterwards, both through handler
        // posts, so the two run in order after the load.
        if (isUpdatable())
        {
            this.handler.post(hideRunnable);
        }
        this.loaded = false;
        this.setLoadContentState(Status.LoadState.Loading);
        this.updateVisibility();
        this.loadElement();

        if (isUpdatable())
        {
            this.handler.post(fadeInRunnable);
        }
    }

    public void addDebugProperties(Map<String, Object> debugProperties)
    {
        debugProperties.put("visible", this.getVisibility() == View.VISIBLE);
        debugProperties.put("size", String.valueOf(getWidth()) + " * " + String.valueOf(getHeight()));
        debugProperties.put("model", description);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        if (EngineConfig.debugOverlay)
        {
            this.textPaint.setColor(getDebugOverlayColor());
            DebugDraw.drawDebugBounds(canvas, 0, 0, getWidth(), getHeight(), this.textPaint);

            int y = this.debugTextSize;

            if (description != null)
            {
                this.textPaint.setColor(getDebugTextColor());
                DebugDraw.drawOutlinedText(canvas, "ID: " + description.getId(), 0.0f, y, this.textPaint);
                DebugDraw.drawOutlinedText(canvas, "Type: " + description.getClass().getSimpleName(), 0.0f, y + this.debugTextSize,
                        this.textPaint);
            }
            else
            {
                this.textPaint.setColor(Color.RED);
                DebugDraw.drawOutlinedText(canvas, "No bound desc???", 0.0f, y, this.textPaint);
            }

            DebugDraw.drawOutlinedText(canvas, "Dim: " + getWidth() + " * " + getHeight(), 0.0f,
                    y + this.debugTextSize * 2, this.textPaint);
        }
    }

    protected void updateLayoutRect()
    {
        layoutRect.origin.x = Math.round(((float) bounds.origin.x));
        layoutRect.origin.y = Math.round(((float) bounds.origin.y));
        // Width comes from rounding the right edge and subtracting the rounded left edge, not from
        // rounding the width itself, so adjacent elements share edges without gaps. With x 10.4
        // and width 20.4: 30.8 rounds to 31, minus 10, gives a width of 21.
        layoutRect.size.width = Math.round(((float) (bounds.origin.x + bounds.size.width))) - layoutRect.origin.x;
        layoutRect.size.height = Math.round(((float) (bounds.origin.y + bounds.size.height))) - layoutRect.origin.y;
    }

    protected void initAnimations()
    {
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(this);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(this);
    }

    public void animateVisibility(int visibility, long animationTime)
    {
        if (visibility == View.VISIBLE)
        {
            this.alphaAnimator = animate().alpha(1.0f).setDuration(animationTime).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationCancel(Animator arg0)
                {
                    super.onAnimationCancel(arg0);
                    animating = false;
                    setAlpha(1f);
                    cancelAwaitingAnimation();
                }

                @Override
                public void onAnimationEnd(Animator arg0)
                {
                    super.onAnimationEnd(arg0);
                    animating = false;
                    cancelAwaitingAnimation();
                }

                @Override
                public void onAnimationStart(Animator arg0)
                {
                    super.onAnimationStart(arg0);
                    // The view has to become visible at the start, or the fade-in would animate an
                    // invisible view.
                    setVisibility(View.VISIBLE);
                    animating = true;
                }

            });
        }
        else
        {
            this.alphaAnimator = animate().alpha(0.0f).setDuration(animationTime).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationCancel(Animator arg0)
                {
                    super.onAnimationCancel(arg0);
                    animating = false;
                    setAlpha(0f);
                    setVisibility(View.INVISIBLE);
                    cancelAwaitingAnimation();
                }

                @Override
                public void onAnimationEnd(Animator arg0)
                {
                    super.onAnimationEnd(arg0);
                    animating = false;
                    setVisibility(View.INVISIBLE);
                    cancelAwaitingAnimation();
                }

                @Override
                public void onAnimationStart(Animator arg0)
                {
                    super.onAnimationStart(arg0);
                    animating = true;
                }

            });
        }
    }

    /**
     * Gets the DP visibility of the {@link LayoutElement}.
     * 
     * @return
     */
    public boolean getDPVisibility()
    {
        // Visibility order: the description's hidden flag is the default, a stored per-element
        // value overrides it, and the group state overrides both.
        boolean DPHidden = this.description != null ? this.description.isHidden() : false;

        LayoutElementStateStore store = LayoutElementStateStore.getInstance();

        if (description != null && store != null)
        {
            boolean currentHidden = store.getLayoutElementBoolean(description.getId(), "hidden", DPHidden);
            boolean groupHidden = store.getGroupBoolean(description.getGroupIds(), "hidden", currentHidden);

            DPHidden = groupHidden;

        }

        return !DPHidden;
    }

    /**
     * 
     * @return
     */
    public PagePositionLocation getLocation()
    {
        return description.getPage().getLocation();
    }

    /**
     * Gets the rect containing this view relative to the screen.
     * 
     * @return
     */
    public Constants.Rect getRectInScreenPhone()
    {
        // get the location on screen from the regular view
        this.getLocationOnScreen(this.locationOnScreen);
        // apply the location
        this.screenRect.origin.x = this.locationOnScreen[0];
        this.screenRect.origin.y = this.locationOnScreen[1];
        // just copy the size
        this.screenRect.size.width = this.bounds.size.width;
        this.screenRect.size.height = this.bounds.size.height;

        if (this.layoutContainer != null)
        {
            // we took the intersection with the current screen size to have the
            // final
            // sreenRect the position of the element relatively to the page
            // position (by taking the screenRect intersection with a rect
            // representing
            // the page in fullscreen (0,0,w,h))
            this.layoutContainer.getParentBoundsInScreenUpdate().intersect(this.screenRect);
        }
        return this.screenRect;
    }

    /**
     * Notify with an event that the content index is changed
     * 
     * @param contentIndex
     */
    public void notifyContentIndexChanged(int contentIndex)
    {
        int idLocalContent = getContentIndex();

        if (this.getContext() instanceof AVEReaderContext && idLocalContent != contentIndex)
            EventBusHelper.postEvent((AVEReaderContext) getContext(), 1053,
                    getLayoutElementDescription(), idLocalContent, contentIndex);
    }

    /**
     * Launches and resets the animation and the media.
     */
    public void handleOnTap()
    {
        resetTapState();

        if (description != null)
        {
            PathShape pathShape = description.getAnimation();
            if (pathShape != null && pathShape.isVisible())
            {
                scheduleStartAnimation();
            }
        }

        // Iterates the description without the null check used above; a null description throws
        // here.
        for (AveActionDescription aveAction : this.description.getAveActions())
        {
            if (aveAction instanceof GenericAction)
            {
                if (aveAction.getTypeId() != null && aveAction.getTypeId().equals("reset"))
                {
                    String contentId = aveAction.getContentID();
                    String targetId = this.description.getId();
                    AveActionDescription resetAction =
                            new QuizButtonAction(targetId);
                    resetAction.setContentID(contentId);
                    executeAction(resetAction);
                }

            }
        }
    }

    /**
     * Launch the animation specified into this LayoutElement description.
     */
    public void scheduleStartAnimation()
    {
        // The repeat count of the path shape is used as the post delay in milliseconds. Any
        // pending start is removed first, so repeated taps schedule only one start.
        if (pageAnimation != null && pageAnimation != null)
        {
            PathShape pathShape = this.description.getAnimation();
            if (pathShape != null)
            {
                handler.removeCallbacks(startAnimationRunnable);
                handler.postDelayed(startAnimationRunnable, pathShape.getRepeatCount());
            }
        }
    }

    public void requestFullscreen()
    {
        Log.w(TAG, "Warning : request for fullscreen on a wrong LayoutElement !");
        Log.w(TAG, "launchFullScrenActivity not implemented for : " + this.getClass().getName());
    }

    protected synchronized void onLoadedState()
    {
        if (EngineConfig.trackLoadTime)
        {
            long loadTime = getLoadTime();
            description.getStatus().setLoadTime(loadTime);
        }
    }

    public void stopPageAnimation()
    {
        if (pageAnimation != null)
        {
            handler.removeCallbacks(startAnimationRunnable);
            // Only rewinds when the animation has moved away from the start.
            if (pageAnimation.getSeek() > 0)
            {
                pageAnimation.stopAnimation();
                pageAnimation.seekToStart();
            }
        }
    }

    void initDebugTextSize()
    {
        this.debugTextSize = Pixels.toPixels(10);
        this.textPaint.setTextSize(this.debugTextSize);
    }

    public void clearAnimationState()
    {
        clearAnimation();
        animating = false;
    }

    public void unloadContent()
    {
        this.loaded = false;
        this.setLoadContentState(Status.LoadState.None);
        this.handler.removeCallbacks(this.fadeInRunnable);
        this.unloadElement();
    }

    protected void closeFullscreen()
    {
        if (inFullscreen)
        {
            ((Activity) getContext()).finish();
        }
        else
        {
            if (this.getContext() instanceof AVEReaderContext)
                EventBusHelper.postEvent((AVEReaderContext) this.getContext(), 1051,
                        this.getLayoutElementDescription());

            dispatchFullscreenRequest();
        }
    }

    /**
     * When a {@link LayoutElement} is recycled, this method indicates that it must prepare to be reused later.
     */
    public void recycle()
    {
        this.loaded = false;
        persistVisibility();

        if (alphaAnimator != null)
            alphaAnimator.cancel();

        stopPageAnimation();
        clearAnimation();
        destroyElement();
    }

    protected void dispatchFullscreenRequest()
    {
        DispatchListenersManager.getInstance().dispatch2(
                new ListenerDispatch2<FullscreenLEActivity.LayoutElementCreatedListener, LayoutElement<?>>(
                        FullscreenLEActivity.LayoutElementCreatedListener.class)
                {
                    @Override
                    public void dispatch(FullscreenLEActivity.LayoutElementCreatedListener listener,
                            LayoutElement<?> object)
                    {
                        listener.onLayoutElementCreated(object);
                    }
                }, this);
    }

    /**
     * Set the new position defined in the {@link #layoutRect} at this view
     * 
     */
    public void applyLayout()
    {
        updateLayoutRect();

        // Adds 0.5 before truncating, which rounds the parallax offset for positive values.
        int newX = (int) layoutRect.origin.x + (int) (offset.x + 0.5f);
        int newY = (int) layoutRect.origin.y + (int) (offset.y + 0.5f);

        // Requires layout params set beforehand; setLayoutElementDescription installs FrameLayout
        // params.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = (int) layoutRect.size.width;
        lp.height = (int) layoutRect.size.height;
        lp.setMargins(newX, newY, 0, 0);

        this.requestLayout();
    }

    /**
     * Create a Bitmap from the {@link LayoutElement} by calling the
     * {@link LayoutElement#draw(Canvas)} method
     * 
     * @param w         the bitmap to reuse, may be null
     * @param pixelsMax int, max size of the output width and height for scaling the bitmap
     * @return the Bitmap
     */
    public Bitmap captureBitmap(Bitmap w, int pixelsMax)
    {
        // A reused bitmap keeps its own size and is cleared to transparent; the draw below is
        // scaled to fit it.
        if (w != null && !w.isRecycled())
        {
            w.eraseColor(0);
        }
        else
        {
            // The new bitmap is at most pixelsMax on each side.
            int forcedW = Math.min(pixelsMax, this.getWidth());
            int forcedH = Math.min(pixelsMax, this.getHeight());
            w = Bitmap.createBitmap(forcedW, forcedH, Bitmap.Config.ARGB_8888);
        }

        Canvas c = new Canvas(w);

        float scaleX = (float) w.getWidth() / this.getWidth();
        float scaleY = (float) w.getHeight() / this.getHeight();

        c.scale(scaleX, scaleY);

        // Drawing is enabled only for the capture and then disabled again.
        this.setWillNotDraw(false);
        this.draw(c);
        this.setWillNotDraw(true);
        return w;
    }

    /**
     * Retrieve the {@link #captureBitmap(Bitmap, int)}
     * 
     * @return Bitmap
     */
    public Bitmap captureBitmapDefault(Bitmap reuseBitmap)
    {
        return captureBitmap(reuseBitmap, 512);
    }

    public void setAwaitingAnimationListener(AwaitingAnimationListener aal)
    {
        this.awaitingAnimationListener = aal;
    }

    /**
     * Attach an absolute bounds into this view by setting the {@link #bounds} attribute and call the {#link
     * {@link #applyLayout()} method to update the position into the ViewGroup
     * 
     * @param bounds
     */
    public void setBounds(Constants.Rect bounds)
    {
        this.bounds.origin.x = bounds.origin.x;
        this.bounds.origin.y = bounds.origin.y;
        this.bounds.size.width = bounds.size.width;
        this.bounds.size.height = bounds.size.height;

        applyLayout();
    }

    public void setBlockGesture(boolean blocked)
    {
        this.blockGesture = blocked;
    }

    public void setInFullscreen(boolean inFullscreen)
    {
        this.inFullscreen = inFullscreen;
    }

    public void setFactorScale(double scale)
    {
        // Scales the current bounds in place, so repeated calls compound the scale; refreshLayout
        // recomputes them from the description.
        this.factorScale = scale;
        this.parentScale = layoutContainer != null ? layoutContainer.getScale() : 1.0;

        this.bounds.origin.x *= scale;
        this.bounds.origin.y *= scale;
        this.bounds.size.width *= scale;
        this.bounds.size.height *= scale;

        applyLayout();
    }

    public void setIsParallaxActive(boolean isParallaxActive)
    {
        this.parallaxEnabled = isParallaxActive;
    }

    /**
     * @param listener
     */
    public void setOnActionListener(AveActionListener listener)
    {
        this.actionListener = listener;
    }

    /**
     * Defines the LayoutContainer parent of this {@link LayoutElement} and refreshes the layout if the bounds are empty.
     * 
     * @param layoutContainer
     */
    public void setLayoutContainerParent(LayoutContainer layoutContainer)
    {
        this.layoutContainer = layoutContainer;
        if (this.bounds.isEmpty())
            refreshLayout();
    }

    /**
     * Set a {@link LayoutElementDescription} to a GenericLayoutElement. Use {@link #setVisibility(int)} to show or not the
     * view or {@link #animateVisibility(int, long)} to show or not the view with animation.
     */
    public void setLayoutElementDescription(LayoutElementDescription description)
    {
        // Unchecked cast; the description has to match the subclass's type parameter.
        this.description = (T) description;

        this.setLoadContentState(Status.LoadState.None);

        this.parentScale = 1.0;
        this.screenFitScale = 1.0;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);
        lp.setMargins(0, 0, 0, 0);
        setLayoutParams(lp);

        PathShape animation = this.description.getAnimation();
        if (animation != null)
        {
            // Animated elements stop the prepareLoad hide and fade-in, since the path animation
            // controls their visibility and alpha.
            disableVisibilityUpdate();
            pageAnimation = new AnimationMultiple(0.0f, 1.0f, animation.getMode());
            pageAnimation.setLoop(animation.isLocked());
            pageAnimation.setReversed(animation.isMirrored());
            pageAnimation.addAnimationMultipleListener(createPageAnimationListener(this.description));
            Easing easing = Easing.LINEAR;
            if (animation.getOriginX() == 1)
            {
                easing = Easing.QUADRATIC_IN;
            }
            else if (animation.getOriginX() == 2)
            {
                easing = Easing.QUADRATIC_OUT;
            }
            else if (animation.getOriginX() == 3)
            {
                easing = Easing.QUADRATIC_IN_OUT;
            }
            if (easing != null)
            {
                pageAnimation.setAnimationEasing(easing);
            }
        }
        else
            pageAnimation = null;
    }

    protected synchronized void setLoadContentState(Status.LoadState state)
    {
        if (state == Status.LoadState.Loaded)
        {
            // Records the load time before the new state is stored.
            onLoadedState();
        }
        else if (state == Status.LoadState.None)
        {
            description.getStatus().setLoadTime(0);
        }
        description.getStatus().setState(state);
    }

    /**
     * Method called when the action that update the state for the "on tap"
     * methods. This method fill the list of AveAction that should be executed
     * when the {@link #handleOnTap()} method is called.
     * 
     * @param action
     */
    public void setTapActions(AveActionDescription action)
    {
        if (action instanceof SetTapActionsAction)
        {
            SetTapActionsAction setTapAction = (SetTapActionsAction) action;
            // Replaces the list and the count taken from the action; other action types are
            // ignored.
            this.onTapActions = setTapAction.getTapActions();
            this.tapExecutionCount = setTapAction.getNumberOfExecutions();
        }
    }

    public void setVisibilityWithAlpha(int visibility)
    {
        if (visibility == View.VISIBLE)
        {
            this.setAlpha(1.0f);
        }
        else
        {
            this.setAlpha(0.0f);
        }
        // Every visibility change also sets alpha, so a view shown after a fade-out is not left
        // fully transparent.
        super.setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility)
    {
        setVisibilityWithAlpha(visibility);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> infos = new HashMap<String, Object>();

        addDebugProperties(infos);

        sb.append('[');
        sb.append(getClass().getSimpleName());
        sb.append('@');
        sb.append(Integer.toHexString(hashCode()));
        for (Map.Entry<String, Object> entry : infos.entrySet())
        {
            sb.append(", ");
            sb.append(entry.getKey());
            sb.append(" = ");
            sb.append(entry.getValue());
        }
        sb.append(']');

        return sb.toString();
    }

    /**
     * Method that refresh the layout of the {@link LayoutElement} (size, location, etc.). This
     * method should be call when the layout changed for example when the zoom factor changed and
     * the {@link EnginePage} need to recompute the values (from the DP description) of the
     * elements.
     * 
     * Override the {@link #bounds} attribute.
     */
    public void refreshLayout()
    {
        if (layoutContainer != null)
        {
            parentScale = layoutContainer.getScale();
            screenFitScale = layoutContainer.getScreenFitScale();
        }

        Constants.Rect frame = this.computeBounds(description, parentScale * screenFitScale);

        // The description's relative frame takes priority. When it gives an empty rect, the
        // non-page-relative bounds are used instead, scaled by the density bucket.
        if (!frame.isEmpty())
        {
            this.setBounds(frame);
        }
        else if (!this.description.getNonPageRelativeBounds().isEmpty())
        {
            Constants.Rect nonPageFrame = new Constants.Rect();
            nonPageFrame.set(this.description.getNonPageRelativeBounds());
            // Floating-point division, so 240 dpi gives 1.5.
            this.setBounds(nonPageFrame.scale(this.getResources().getConfiguration().densityDpi / 160.0));
        }

        updateLayoutRect();

        onLayoutUpdated();

        if (pageAnimation != null)
        {
            PathShape animation = this.description.getAnimation();
            if (animation != null)
            {
                if (animation.isVisible())
                {
                    pageAnimation.seekTo(0l);
                }
            }
        }
    }

    /* //////////////////////////////////////////////////////
     * /                                                    /
     * /                Lifecycle Methods                   /
     * /                                                    /
     * //////////////////////////////////////////////////////
     */

    /**
     * Called by {@link #prepareLoad()} to load the content of the {@link LayoutElement}.
     */
    public void loadElement()
    {
    }

    public void unloadElement()
    {
    }

    public void pauseElement()
    {
    }

    /**
     * Method called when the content of the {@link LayoutElement} is loaded and is reinterpreted by the
     * {@link LayoutElement}. This method is called by the {@link EnginePage} that displays the
     * {@link LayoutElement}.
     */
    public void resetState()
    {
    }

    /**
     * Called at the start of {@link #handleOnTap()} to reset the tap state.
     */
    public void resetTapState()
    {
    }

    /**
     * Return the {@link LayoutElementEventWellListener} listener associated with this {@link LayoutElement}. Each {@link LayoutElement} must have is own DPEventListener.
     * 
     * @return
     */
    public abstract LayoutElementEventWellListener<?> getEventWellListener();

    /**
     * Called by {@link #recycle()} to release the element.
     */
    public void destroyElement()
    {
    }

    /* //////////////////////////////////////////////////////
     * /                                                    /
     * /               Protected Methods                    /
     * /                                                    /
     * //////////////////////////////////////////////////////
     */

    protected void onLayoutUpdated()
    {
    }

    protected void onPageAnimationStart()
    {
    }

    protected void onPageAnimationEnd()
    {
    }

    protected long getLoadTime()
    {
        return 0l;
    }

    /**
     * Decrements the number of times the {@link #getOnTapActions()} should still be executed.
     */
    public void consumeTapExecution()
    {
        // No lower bound, so the count can go below zero.
        tapExecutionCount--;
    }

    /**
     * Called when an element event is received.
     * 
     * @param event
     */
    public void accept(ElementEvent event)
    {
    }

    public void enableVisibilityUpdate()
    {
        this.pendingVisibility = true;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onReady()
    {
    }

    /**
     * Lifecycle hook for subclasses; clears the paused state.
     */
    public void onResume()
    {
        paused = false;
    }

    /** Between the owning activity's onPause and onResume. */
    private boolean paused;

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Lifecycle hook for subclasses; does nothing by default.
     */
    public void onStart()
    {
    }

    /**
     * Lifecycle hook for subclasses; does nothing by default.
     */
    public void onStop()
    {
    }

    public void onStateChanged(LayoutState state)
    {
    }

    /**
     * Shows the content at the given index (for elements with several contents); does nothing by default.
     */
    public void setContentIndex(int contentIndex)
    {
    }

    /**
     * Restores the element's persisted state; does nothing by default.
     */
    public void restore()
    {
    }

    /**
     * Called when the visible part of the parent changes.
     */
    public void onVisibleRectChanged(Constants.Rect parentVisibleRect, Constants.Rect parentRect)
    {
        this.parentVisibleRect = parentVisibleRect;
        this.parentRect = parentRect;
    }

    /**
     * Brings the element back to its initial content (reset action); does nothing by default.
     */
    public void reset()
    {
    }

    /**
     * Refreshes the element's content; does nothing by default.
     */
    public void refresh()
    {
    }

    public void showNextContent()
    {
    }

    public void showPreviousContent()
    {
    }

    /**
     * Creates an {@link AnimationMultiple.AnimationMultipleListener} to manage the path animation.
     * 
     * @param description
     * @return
     */
    public AnimationMultiple.AnimationMultipleListener createPageAnimationListener(LayoutElementDescription description)
    {
        return new AnimationMultiple.AnimationMultipleListener()
        {
            private Matrix matrix = new Matrix();
            private RectF startRect = new RectF();
            private RectF mappedRect = new RectF();
            private PathShape pathShape;
            private PathMeasure pathMeasure;
            private float[] posTan = new float[2];
            private int fadeMode = 0;
            private boolean initialized = false;

            {
                init();
            }

            // Runs once per listener: the instance initializer and every animation start call it,
            // but the initialized flag keeps later calls from reading the description again.
            private void init()
            {
                // Assumes the description has an animation; setLayoutElementDescription only
                // creates this listener when getAnimation() is non-null.
                if (!initialized)
                {
                    pathShape = description.getAnimation();

                    fadeMode = pathShape.getOriginY();

                    // Take unscaled bounds on init
                    Constants.Rect bounds = computeBounds(description, 1.0f);

                    toRectF(startRect, bounds);

                    if (pathShape.getPath() != null)
                    {
                        pathMeasure = new PathMeasure(pathShape.getPath(), false);
                    }

                    initialized = true;
                }
            }

            public void applyRect(Constants.Rect bounds, RectF rect)
            {
                bounds.origin.x = rect.left;
                bounds.origin.y = rect.top;
                bounds.size.width = rect.width();
                bounds.size.height = rect.height();
            }

            @Override
            public void onAnimationMultipleChanged(Object animation, float[] values)
            {
                final float currentPosition = values[0];

                if (pathShape != null)
                {
                    try
                    {
                        matrix.reset();
                        // Maps the normalized progress (0..1) onto the path length, so 0 is the
                        // path start and 1 its end; a path of length 200 at progress 0.25 is
                        // sampled at distance 50. A null path leaves pathMeasure null, and the
                        // element then stays at its start position.
                        if (pathMeasure != null)
                        {
                            pathMeasure.getPosTan(pathMeasure.getLength() * currentPosition, posTan, null);
                            matrix.postTranslate(posTan[0], posTan[1]);
                        }

                        // Scale moves linearly from 1 at progress 0 to the shape's target scale at
                        // progress 1; a target of 2 at progress 0.5 gives 1.5.
                        float scaleX = (1 + ((pathShape.getScaleX() - 1) * currentPosition));
                        float scaleY = (1 + ((pathShape.getScaleY() - 1) * currentPosition));

                        float offsetX = startRect.left + startRect.width() * pathShape.getPivotX();

                        // The pivot-based value above is overwritten at once, so only the path
                        // position reaches offsetX; the same holds for offsetY.
                        offsetX = posTan[0];

                        float offsetY = startRect.top + startRect.height() * pathShape.getPivotY();
                        offsetY = posTan[1];

                        setPivotX(getWidth() * pathShape.getPivotX());
                        setPivotY(getHeight() * pathShape.getPivotY());

                        setScaleX(scaleX);
                        setScaleY(scaleY);

                        // The path is laid out in unscaled page units (startRect comes from
                        // computeBounds with factor 1), so the translated rect is scaled into
                        // current screen units here, after the translation.
                        matrix.postScale((float) (screenFitScale * parentScale), (float) (screenFitScale * parentScale));

                        matrix.mapRect(mappedRect, startRect);

                        // Writes straight into the shared bounds, so the element's layout follows
                        // the animation frame by frame until the next refreshLayout or setBounds.
                        applyRect(bounds, mappedRect);
                        applyLayout();

                        // Fade mode comes from the shape's originY: 1 fades in with progress, 2
                        // fades out, any other non-zero value holds full opacity, and 0 leaves
                        // alpha untouched.
                        switch (fadeMode)
                        {
                        case 0:
                            break;
                        case 1:
                        {
                            float alpha = currentPosition * 1f;
                            setAlpha(alpha);
                            if (alpha > 0 && getVisibility() != View.VISIBLE)
                            {
                                setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case 2:
                        {
                            // Alpha is 1 at progress 0 and 0 at progress 1; progress 0.25 gives
                            // 0.75.
                            float alpha = 1 + (-1f * currentPosition);
                            setAlpha(alpha);
                            if (alpha > 0 && getVisibility() != View.VISIBLE)
                            {
                                setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        default:
                        {
                            float alpha = 1f;
                            setAlpha(alpha);
                            if (alpha > 0 && getVisibility() != View.VISIBLE)
                            {
                                setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onAnimationMultipleStarted(Object animation)
            {
                init();
                onPageAnimationStart();
            }

            public void toRectF(RectF rectF, Constants.Rect rect)
            {
                rectF.set((float) rect.origin.x, (float) rect.origin.y, (float) (rect.origin.x + rect.size.width), (float) (rect.origin.y + rect.size.height));
            }

            @Override
            public void onAnimationMultipleEnded(Object animation)
            {
                onPageAnimationEnd();
            }

            @Override
            public void onAnimationMultipleStopped(Object animation)
            {
            }
        };
    }

    /* //////////////////////////////////////////////////////
     * /                                                    /
     * /                 Getters methods                    /
     * /                                                    /
     * //////////////////////////////////////////////////////
     */

    @SuppressWarnings("unchecked")
    public LayoutState getLayoutState()
    {
        return null;
    }

    public Object getAveActionListener()
    {
        return this.actionListener;
    }

    public AwaitingAnimationListener getAwaitingAnimationListener()
    {
        return awaitingAnimationListener;
    }

    public Constants.Rect getBounds()
    {
        return bounds;
    }

    public int getContentIndex()
    {
        Log.w(TAG, "getContentIndex is not implemented in this LayoutElement.");
        return -1;
    }

    protected int getDebugOverlayColor()
    {
        return 0x11FF0000;
    }

    protected int getDebugTextColor()
    {
        return Color.GREEN;
    }

    protected int getDebugTextOffset()
    {
        return this.debugTextSize * 4;
    }

    public boolean getIsParallaxActive()
    {
        return this.parallaxEnabled;
    }

    public LayoutContainer getLayoutContainerParent()
    {
        return layoutContainer;
    }

    public T getLayoutElementDescription()
    {
        return description;
    }

    public int getNumberOfTimesOnTapActionsShouldBeExecuted()
    {
        return this.tapExecutionCount;
    }

    public List<AveActionDescription> getOnTapActions()
    {
        return this.onTapActions;
    }

    public double getParentScale()
    {
        return parentScale;
    }

    /* //////////////////////////////////////////////////////
     * /                                                    /
     * /               Dispatched Events                    /
     * /                                                    /
     * //////////////////////////////////////////////////////
     */
    public void disableVisibilityUpdate()
    {
        this.pendingVisibility = false;
    }

    @Override
    public void onAnimationEnd(Animation arg0)
    {
        cancelAwaitingAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation arg0)
    {
    }

    @Override
    public void onAnimationStart(Animation arg0)
    {
    }

    public void setVisibilityWithAnimation(int visibility)
    {
        animateVisibility(visibility, 500);
    }

    Runnable startAnimationRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            pageAnimation.startAnimation();
        }
    };

    @SuppressLint("NewApi")
    Runnable fadeInRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            LayoutElement.this.animate().alpha(1.0f).setDuration(300l);
        }
    };

    Runnable hideRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            LayoutElement.this.setAlpha(0);
        }
    };

    private boolean loaded;

    /**
     * Checks if this element is a candidate for an update. This does not performs the actual update
     * but if we can do something to reflect an update.
     * 
     * @return true if we can do it.
     */
    private boolean isUpdatable()
    {
        // Only elements whose visibility has not been taken over by a path animation, and that are
        // visible by state, take part in the reload fade.
        return this.pendingVisibility && getDPVisibility();
    }

    public boolean isAnimating()
    {
        return animating;
    }

    public boolean hasAnimation()
    {
        return this.description != null && description.getAnimation() != null;
    }

    /**
     * @return true if the Element spans the whole height or the whole width of the page frame
     */
    public boolean isOutOfBounds()
    {
        Constants.Rect pageFrame = this.layoutContainer.getBounds();
        Constants.Rect pageFrameInfos = this.layoutContainer.getBoundsWithoutPadding();

        // Moves the origin on the rect returned by the container; whether that changes container
        // state depends on whether getBoundsWithoutPadding returns a copy.
        pageFrameInfos.origin.x -= this.layoutContainer.getPageHorizontalPadding();
        pageFrameInfos.origin.y -= this.layoutContainer.getPageVerticalPadding();

        Constants.Point2 origin = this.getBounds().origin;

        // True when the element covers the full page height or width, as for a backdrop.
        if ((origin.y <= pageFrame.origin.y && origin.y + this.getBounds().size.height >= pageFrame.origin.y
                + pageFrameInfos.size.height))
            return true;
        else if (origin.x <= pageFrame.origin.x && origin.x + this.getBounds().size.width >= pageFrame.origin.x
                + pageFrameInfos.size.width)
            return true;

        return false;
    }

    /**
     * @return true if gestures are blocked for this element
     */
    public boolean isInFullscreenBlocked()
    {
        return this.blockGesture;
    }

    /**
     * Whether the element is currently shown on screen (it and all its parents are visible).
     */
    public boolean isDisplayed()
    {
        return isShown();
    }

    public boolean isLoaded()
    {
        return loaded;
    }
}
