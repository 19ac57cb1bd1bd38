/*
 * An image view whose drawing can be bent by a custom matrix. Until setCustomTransform is called,
 * onDraw just defers to the parent view. After that call, every draw concatenates the stored
 * matrix onto the canvas around the parent's drawing. Setting a controller also attaches the held
 * controller listener when the controller type allows it.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;

@Deprecated
public class TransformDraweeView extends CacheSimpleDraweeView {

    private static final ScalingUtils.ScaleType defaultScaleType = ScalingUtils.ScaleType.CENTER_CROP;


    protected ScalingUtils.ScaleType scaleType;

    protected boolean customTransform;
    /**
     * Owned by the view and filled by copying, so later changes to the caller's matrix do not
     * affect drawing until setCustomTransform is called again.
     */
    protected Matrix transformMatrix = new Matrix();

    private OnScaleTypeUpdateListener scaleTypeUpdateListener;

    private ControllerListener controllerListener;

    protected TransformDraweeView()
    {
        super(null);
    }

    public interface OnScaleTypeUpdateListener
    {

    }

    public ScalingUtils.ScaleType getFrescoScaleType()
    {
        return scaleType;
    }

    public void setFrescoScaleType(ScalingUtils.ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    public boolean isCustomTransform() {
        return customTransform;
    }

    /**
     * Turns the custom transform on and requests a redraw so the new matrix is used at once; no
     * method here turns it back off.
     */
    public void setCustomTransform(@NonNull Matrix transform) {
        this.customTransform = true;
        this.transformMatrix.set(transform);
        invalidate();
    }

    public void setOnScaleTypeUpdateListener(OnScaleTypeUpdateListener listener)
    {
        this.scaleTypeUpdateListener = listener;
    }


    @Override
    public void setController(@Nullable DraweeController draweeController) {
        super.setController(draweeController);
        // The listener can only be added to an AbstractDraweeController, and only when one is
        // held; otherwise the controller is set without it.
        if (draweeController != null && draweeController instanceof AbstractDraweeController
                && controllerListener != null){
            ((AbstractDraweeController)draweeController).addControllerListener(controllerListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!isCustomTransform())
        {
            super.onDraw(canvas);
        }
        else
        {
            // Saving first and restoring to that count afterwards keeps the matrix from leaking
            // into anything the canvas draws after this view.
            int saveCount = canvas.save();

            canvas.concat(transformMatrix);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        }

    }
}
