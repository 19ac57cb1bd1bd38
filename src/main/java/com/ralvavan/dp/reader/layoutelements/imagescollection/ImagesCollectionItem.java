/*
 * Hosts one LEImage page inside the pager and drives its lifecycle. updateModel creates the image
 * view when needed and binds a description. preload prepares the image either on a background Task
 * or inline. load and start either act at once or queue their action until preparation finishes.
 * The modelBound flag is the gate shared by these paths: completePreparation sets it and replays
 * the queued load and then start action, and updateModel clears it whenever a different
 * description is bound. componentState records the latest updateModel, preload, load, unload or
 * destroy call, and destroy cancels any task and releases the image view.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.EdgeSide;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.LEImage.DisplayMode;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

/**
 * class used to display each item of the ImagesCollection
 *
 */
@SuppressLint("ViewConstructor")
public class ImagesCollectionItem extends FrameLayout implements IGenItemObserver<LayoutElementDescription>, ILayoutPager {

    // Default display mode.
    private DisplayMode displayMode = DisplayMode.PanZoom;
    /**
     * Null until createElement runs and again after destroy. Most methods use it without a check,
     * so they must come after updateModel or createElement.
     */
    private LEImage imageElement;
    /**
     * Passed to the image only in updateModel when a new description is bound, so setting it
     * afterwards has no effect until the next rebind.
     */
    private int captionOffset;
    /**
     * Like prefixCacheName, read only in createElement, so it must be set before the image view is
     * created.
     */
    private boolean shadowDisplay;
    private String prefixCacheName;
    /**
     * True once the bound description's image is prepared; load and start act immediately only
     * while it is set.
     */
    private boolean modelBound;
    private int pagerIndex;
    /**
     * Stays WaitingModel until the first updateModel.
     */
    private ComponentStateType componentState = ComponentStateType.WaitingModel;
    /**
     * Queued by load or start before preparation ends, replayed by completePreparation, and
     * dropped by unload and destroy.
     */
    private Runnable pendingLoadAction;
    private Runnable pendingStartAction;

    /**
     * start frame of the ken burn's animation
     */
    private RectF startKenBurnsFrame = null;

    /**
     * set the frame use for the start frame of the ken burn's animation
     */
    public void setStartKenburnsFrame(RectF startKenBurnsFrame) {
        this.startKenBurnsFrame = startKenBurnsFrame;
    }

    public ImagesCollectionItem(Context context, DisplayMode displayMode) {
        super(context);

        this.displayMode = displayMode;

        startKenBurnsFrame = null;
    }

    public ImagesCollectionItem(Context context) {
        super(context);
    }

    @Override
    public void setPagerIndex(int index) {
        this.pagerIndex = index;
    }

    @Override
    public int getPagerIndex() {
        return pagerIndex;
    }

    @Override
    public void onPagerLayoutChanged(Pager pager, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight) {
    }

    @Override
    public void setParentBounds(Constants.Rect rect) {
        // The rectangle itself is not used; the image is only asked to refresh its layout.
        imageElement.refreshLayout();
    }

    @Override
    public void prepareLayout() {
        // The image lays itself out when its bounds change; there is nothing else to prepare.
    }

    @Override
    public void load() {
        // Loaded is recorded even when the reset is only queued.
        componentState = ComponentStateType.Loaded;
        // load image
        if (modelBound) {
            loadAction.run();
        } else {
            pendingLoadAction = loadAction;
        }
    }

    Runnable loadAction = new Runnable() {
        @Override
        public void run() {
            imageElement.resetState();
        }
    };

    @Override
    public void preload(EdgeSide direction) {
        // A bound model skips preparation and only resets pan-zoom and reapplies the Ken Burns
        // start frame.
        if (!modelBound) {
            // A non-null task means preparation was already started for this description, so
            // repeated preloads do not start another one. updateModel and destroy reset the task
            // to null.
            if (loadTask == null) {
                loadTask = new PrepareImageTask(imageElement);

                if (asyncLoad) {
                    // On the main thread the task is launched through execute; on any other thread
                    // its run method is called directly.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        loadTask.execute();
                    } else {
                        loadTask.run();
                    }
                } else {
                    // The Ken Burns start frame must be applied before loadElement, matching the
                    // order used in PrepareImageTask.
                    if (startKenBurnsFrame != null) {
                        imageElement.getKenBurnsImageView().setRelativeContentRect(startKenBurnsFrame);
                    }
                    imageElement.loadElement();
                    imageElement.setOnTouchListener(null);
                    completePreparation();
                }
            }
        } else {
            if (imageElement.getPanZoomImageViewEventWell() != null) {
                imageElement.getPanZoomImageViewEventWell().resetPanZoom();
            }
            if (startKenBurnsFrame != null) {
                imageElement.getKenBurnsImageView().setRelativeContentRect(startKenBurnsFrame);
            }
        }
        // Preloaded is recorded immediately, even while an asynchronous preparation is still
        // running.
        componentState = ComponentStateType.Preloaded;
    }

    @Override
    public void unload(EdgeSide direction) {
        // Drops the queued actions but leaves modelBound and loadTask untouched. A later preload
        // on a bound item therefore takes the bound branch, and one with a task still set does
        // nothing.
        componentState = ComponentStateType.Unloaded;
        imageElement.unloadElement();
        pendingLoadAction = null;
        pendingStartAction = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setFactorScale(double factorScale) {
        imageElement.setFactorScale(factorScale);
    }

    /**
     * set the image's offset for caption
     */
    public void setOffsetForCaption(int captionOffset) {
        this.captionOffset = captionOffset;
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener layoutPagerLoadListener) {

    }

    /**
     * set the boolean for the shadow display
     */
    public void setShadowDisplay(boolean shadowDiplay) {
        shadowDisplay = shadowDiplay;
    }

    /**
     * set the prefix of the cache name
     */
    public void setPrefixCacheName(String prefixCacheName) {
        this.prefixCacheName = prefixCacheName;
    }

    public String getPrefixCacheName() {
        return prefixCacheName;
    }

    // recycles the image element, if any
    public void releaseElement() {
        if (imageElement != null) {
            imageElement.destroyElement();
        }
    }

    /**
     * called to create the LEImage element
     */
    public void createElement() {
        // Sizes this frame to fill its parent and the image to fill this frame.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageElement = new LEImage(getContext(), displayMode);
        imageElement.setIsShadowDisplay(shadowDisplay);
        imageElement.setPrefixCacheName(prefixCacheName);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageElement.setLayoutParams(layoutParams);
        addView(imageElement);
    }

    @Override
    public void destroy() {
        // Undoes everything updateModel and preload set up, so the next updateModel creates a
        // fresh image view and binds from scratch.
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = null;
        pendingLoadAction = null;
        pendingStartAction = null;
        modelBound = false;
        if (imageElement != null) {
            removeView(imageElement);
            imageElement.recycle();
            imageElement = null;
        }
        componentState = ComponentStateType.Destroyed;
    }

    public void resetView() {
        imageElement.unloadElement();
    }

    /**
     * get the layoutElement
     *
     * @return the LEImage element
     */
    public LEImage getLEImage() {
        return imageElement;
    }

    /**
     * sets whether the best quality is kept
     */
    public void setBestQualityKept(boolean bestQualityKept) {
        imageElement.setBestQualityKept(bestQualityKept);
    }

    public KenBurnsImageView getKenBurnsImageView() {
        return imageElement.getKenBurnsImageView();
    }

    /**
     * Get the PanZoomImageView's event well
     */
    public ITouchEventWell getPanZoomImageViewEventWell() {
        return imageElement.getPanZoomImageViewEventWell();
    }

    /**
     * whether the image is prepared asynchronously
     */
    private boolean asyncLoad = true;

    /**
     * set this element to be loaded asynchronously or not
     */
    public void setAsyncLoad(boolean asyncLoad) {
        this.asyncLoad = asyncLoad;
        // Only the shadow is refreshed here. The flag itself is read by the next preload that
        // starts preparation.
        if (imageElement != null) {
            imageElement.refreshShadow();
        }
    }

    @Override
    public void updateModel(LayoutElementDescription layoutElementDescription) {
        if (imageElement == null) {
            createElement();
        }

        // Rebinding the same description object, compared by reference, on an item that is not
        // destroyed marks the image bound at once. Any other description cancels preparation,
        // clears the binding and hands the new description and caption offset to the image, which
        // then needs a preload.
        if (imageElement.getLayoutElementDescription() != null && imageElement.getLayoutElementDescription() == layoutElementDescription &&
                getComponentStateType() != ComponentStateType.Destroyed) {
            modelBound = true;
        } else {
            modelBound = false;
            if (loadTask != null) {
                loadTask.cancel();
            }
            loadTask = null;
            imageElement.setOffsetForCaption(captionOffset);
            imageElement.setLayoutElementDescription(layoutElementDescription);
            imageElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        componentState = ComponentStateType.ModelAdded;
    }

    @Override
    public ComponentStateType getComponentStateType() {
        return componentState;
    }

    @Override
    public void start() {
        // Uses the same gate as load. Because completePreparation replays load before start, a
        // queued reset always precedes onStart.
        if (modelBound) {
            startAction.run();
        } else {
            pendingStartAction = startAction;
        }
    }

    Runnable startAction = new Runnable() {
        @Override
        public void run() {
            imageElement.onStart();
        }
    };

    /**
     * Applies the Ken Burns start frame before loadElement, then hands over to completePreparation
     * in postExecute; the Boolean result is unused.
     */
    class PrepareImageTask extends Task<LEImage, Boolean> {

        public PrepareImageTask(LEImage img) {
            super(img);
        }

        @Override
        public Boolean doInBackground() {
            if (startKenBurnsFrame != null) {
                _data.getKenBurnsImageView().setRelativeContentRect(startKenBurnsFrame);
            }
            _data.loadElement();
            _data.setOnTouchListener(null);
            return null;
        }

        @Override
        public void postExecute(Boolean result) {
            completePreparation();
        }
    }

    /**
     * Marks the image bound and runs the queued actions, load and then start; called once the
     * image is prepared, by PrepareImageTask or by a synchronous preload.
     */
    private void completePreparation() {
        modelBound = true;
        if (pendingLoadAction != null) {
            pendingLoadAction.run();
        }
        if (pendingStartAction != null) {
            pendingStartAction.run();
        }
    }

    /**
     * Created by preload; cancelled and nulled by updateModel on a new description and by destroy.
     */
    PrepareImageTask loadTask;

    @Override
    public LayoutContainer getLayoutContainer() {
        return imageElement.getLayoutContainerParent();
    }

    @Override
    public Pager getPager() {
        return null;
    }

}
