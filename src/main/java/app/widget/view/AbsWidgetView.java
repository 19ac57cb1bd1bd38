/*
 * Base FrameLayout for widgets bound to a StitchWidgetInterface model. Every constructor path gets
 * the WidgetDataService from ServiceLocator and creates a sticky-header gesture dispatcher.
 * updateModel resets the cached id, stores the model, and applies its height and background. Touch
 * interception and handling go to the dispatcher while the model is enabled; otherwise default
 * handling applies. resolveId asks the service once per bound model and reuses the answer;
 * subclasses supply getType.
 */
package app.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.videobanner.ModelBindable;
import app.builder.IdCallback;
import app.builder.WidgetDataService;
import app.widget.sticky.StickyHeaderHost;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderGestureDispatcher;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;

import app.reader.stats.ColorRes;

public abstract class AbsWidgetView<M extends StitchWidgetInterface> extends FrameLayout
        implements ModelBindable<M>, RecyclerViewVertical.InterceptChecker, StickyHeaderHost {

    protected M model;
    protected String cachedId;
    protected WidgetDataService service;
    protected StickyHeaderGestureDispatcher stickyDispatcher;

    public AbsWidgetView(Context context) {
        this(context, null);
    }

    public AbsWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both this constructor and the four-argument one call initServices, so every instance has
        // a service and dispatcher.
        initServices();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsWidgetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initServices();
    }

    private void initServices() {
        service = ServiceLocator.getInstance().getService(WidgetDataService.class);
        stickyDispatcher = new StickyHeaderGestureDispatcher();
    }

    protected void resolveId(StitchWidgetInterface widget, final IdCallback callback) {
        // Captures the model bound when the request starts; the callback compares it by reference
        // against whatever is bound when the answer arrives.
        final M requestModel = model;
        // A null or empty cached id triggers the service call. Otherwise the callback runs at
        // once, synchronously, with the cached value.
        if (TextUtils.isEmpty(cachedId))
            service.bind(widget, new IdCallback() {
                @Override
                public void onResult(String id) {
                    // Cached before forwarding so later calls skip the service, only while the same model is bound.
                    if (requestModel == model)
                        cachedId = id;
                    callback.onResult(id);
                }
            });
        else
            callback.onResult(cachedId);
    }

    public void onScrollChanged(int scrollAmount, int cumulative, int top, float inverseFunction) {
        // do nothing
    }

    public M getModel() {
        return model;
    }

    public abstract int getType();

    protected void applyModelHeight() {
        // This needs a bound model; updateModel sets it just before calling.
        setViewHeight(model.getHeight());
    }

    protected void setViewHeight(int height) {
        // Existing params keep their width and only the height changes. Without params, a new
        // FrameLayout pair of MATCH_PARENT width and the given height is set.
        if (getLayoutParams() != null) {
            getLayoutParams().height = height;
            setLayoutParams(getLayoutParams());
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public void applyBackgroundColor() {
        // The title is parsed as a colour only for cached models; "#FF0000" gives red, while a
        // non-colour title throws and falls back to the default widget colour.
        if (model.isCached() && !TextUtils.isEmpty(model.getTitle())) {
            try {
                setBackgroundColor(Color.parseColor(model.getTitle()));
            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "AbsWidgetView", "Set Widget Background Color", e);
                setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.widgetBackground));
            }
        } else
            setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.widgetBackground));
    }

    @Override
    public void updateModel(M model) {
        // Clearing the id first makes the next resolveId ask the service for the new model.
        cachedId = null;
        this.model = model;
        applyModelHeight();
        applyBackgroundColor();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A bound model is required here, since the check reads model.isEnabled() before anything
        // else.
        return (model.isEnabled() && stickyDispatcher != null && stickyDispatcher.onInterceptTouch(this, e));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // On a changed layout, onParentScrolled is called with the parent's height and zero
        // offsets.
        if (getParent() != null && changed) {
            View parent = (View) getParent();
            onParentScrolled(parent.getHeight(), 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = model.isEnabled() && stickyDispatcher != null && stickyDispatcher.handleTouchEvent(this, event);

        // Events the dispatcher leaves unconsumed fall through to FrameLayout's default handling.
        if (!consume) {
            return super.onTouchEvent(event);
        }

        return consume;
    }

    /**
     * A widget leaves horizontal swipes to the list unless a subclass handles them.
     */
    @Override
    public boolean consumesTouch() {
        return false;
    }

    public StickyHeaderGestureDispatcher getStickyHeaderGestureDispatcher() {
        return stickyDispatcher;
    }
}
