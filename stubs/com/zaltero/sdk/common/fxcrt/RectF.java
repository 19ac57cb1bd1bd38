// Stand-in for the newer PDF SDK's rectangle in page space (PDF y runs upward); see common/Library.
package com.zaltero.sdk.common.fxcrt;

public class RectF {

    private final float left, top, right, bottom;

    public RectF(float left, float bottom, float right, float top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    public float getLeft() { return left; }
    public float getTop() { return top; }
    public float getRight() { return right; }
    public float getBottom() { return bottom; }
}
