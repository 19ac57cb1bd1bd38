package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * A FrameLayout that fades in when it is attached and fades out before {@link #removeFromParentView()}
 * takes it out of its parent.
 */
public class RemoveableFrameLayout extends FrameLayout {

    private final RemoveableAnimator animator = new RemoveableAnimator(this);

    public RemoveableFrameLayout(Context context) {
        super(context);
    }

    public RemoveableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAnimationEnd(OnAnimationEndListener listener) {
        animator.setListener(listener);
    }

    public DisplayStateType getDisplayStateType() {
        return animator.getState();
    }

    public void removeFromParentView() {
        animator.removeFromParent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.onAttached();
    }
}
