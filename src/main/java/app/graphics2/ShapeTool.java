package app.graphics2;

import android.graphics.PointF;

/**
 * Interface for classes that handle support for vector shapes.
 */
public interface ShapeTool {

    /**
     * Creates and returns a new shape spanning the two given points.
     * @param startPt Start point
     * @param endPt End point
     */
    Labeled createShape(PointF startPt, PointF endPt);

    /**
     * Reports whether the given render context falls within the current shape.
     */
    boolean contains(RenderContext rc);

    /**
     * Returns the given render context with this tool's transformation applied.
     */
    RenderContext transform(RenderContext r);

    RenderContext getCurrent();
}
