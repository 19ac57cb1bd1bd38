package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * A LinearLayout that fades in when it is attached and fades out before {@link #removeFromParentView()}
 * takes it out of its parent.
 */
public class RemoveableLinearLayout extends LinearLayout {

    private final RemoveableAnimator animator = new RemoveableAnimator(this);

    public RemoveableLinearLayout(Context context) {
        super(context);
    }

    public RemoveableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAnimationEnd(OnAnimationEndListener listener) {
        animator.setListener(listener);
    }

    public DisplayStateType getDisplayStateType() {
        return animator.getState();
    }

    /** True while the layout fades in or out. */
    public boolean isBeingAnimated() {
        DisplayStateType state = animator.getState();
        return state == DisplayStateType.ADDING || state == DisplayStateType.REMOVING;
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
