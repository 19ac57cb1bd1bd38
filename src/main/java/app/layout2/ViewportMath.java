/*
 * Converts fractional page and element bounds into pixel rectangles, then derives zoom factors and
 * scroll offsets from them. scaledPageRect and scaledChildRect produce pixel rects at a given
 * scale. The fit-scale methods build those rects at scale 1.0 and pass them to computeFitScale.
 * The two clamp methods center a pixel target in the viewport and correct the offset against the
 * scaled content size. The class holds no state, so calls need no order.
 */
package app.layout2;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import catalog.Element;
import catalog.Page;
import catalog.Section;

public class ViewportMath {
    /**
     * Centers the viewport on the target rect and keeps the offset inside the scaled content.
     */
    public static Point clampOffset(Rect out, Rect realScrollView, Rect selectedScrollView, double readerScale) {
        Rect targetRect = out;

        // Offset that centers the target in the viewport: a 200-wide target at left 500 in a
        // 1000-wide viewport gives 500 - 400 = 100.
        int elevatedX = targetRect.left - (realScrollView.width() - targetRect.width()) / 2;
        int elevatedY = targetRect.top - (realScrollView.height() - targetRect.height()) / 2;

        int left = elevatedX;
        int top = elevatedY;

        // Clamping applies only when the scaled content is wider than the viewport; narrower
        // content is centered whatever the target.
        if (selectedScrollView.width() * readerScale > realScrollView.width()) {
            if (left < realScrollView.left) {
                left = realScrollView.left;
            }
            else if (-left + selectedScrollView.width() * readerScale < realScrollView.left + realScrollView.width()) {
                left = (int)(selectedScrollView.width() * readerScale - realScrollView.width());
            }
        }
        else {
            // Negative offset that centers narrow content: 600 scaled pixels in a 1000-wide
            // viewport give -(1000 - 600) / 2 = -200.
            left = (int)(-(realScrollView.width() - selectedScrollView.width() * readerScale) / 2.0);
        }

        if (selectedScrollView.height() * readerScale > realScrollView.height()) {
            if (top < realScrollView.top) {
                top = realScrollView.top;
            }
            else if (-top + selectedScrollView.height() * readerScale < realScrollView.top + realScrollView.height()) {
                top = (int)(selectedScrollView.height() * readerScale - realScrollView.height());
            }
        }
        else {
            top = (int)(-(realScrollView.height() - selectedScrollView.height() * readerScale) / 2.0);
        }

        return new Point(left, top);
    }

    /**
     * Centers the viewport on the target rect, keeping it within the given bounds and the scaled content.
     */
    public static Point clampPageOffset(Rect out, Rect bounds, Rect realScrollView, Rect selectedScrollView, double readerScale, float additionalScale) {
        Rect targetRect = out;

        int elevatedX = targetRect.left - (realScrollView.width() - targetRect.width()) / 2;
        int elevatedY = targetRect.top - (realScrollView.height() - targetRect.height()) / 2;

        int left = elevatedX;
        int top = elevatedY;

        // Bounds are rescaled from additionalScale to readerScale: left 100 with additionalScale 2
        // and readerScale 1 becomes 50. Each edge is truncated to int.
        Rect adjustedBounds = new Rect((int)(bounds.left / additionalScale * readerScale), (int)(bounds.top / additionalScale * readerScale), (int)(bounds.right / additionalScale * readerScale), (int)(bounds.bottom / additionalScale * readerScale));

        // Bounds narrower than the viewport are centered: bounds 50..450 in a 1000-wide viewport
        // give -250, which the negative check below turns into 50.
        if (adjustedBounds.width() < realScrollView.width()) {
            left = adjustedBounds.left - (realScrollView.width() - adjustedBounds.width()) / 2;
        }
        else {
            // A viewport that starts before the bounds and ends short of their right end snaps to
            // the left edge. One that starts inside and overruns aligns to the right end. A
            // viewport fully inside keeps the centered offset.
            if (left < adjustedBounds.left && left + realScrollView.width() < adjustedBounds.left + adjustedBounds.width()) {
                left = adjustedBounds.left;
            }

            if (left > adjustedBounds.left && left + realScrollView.width() > adjustedBounds.left + adjustedBounds.width()) {
                left = adjustedBounds.left + adjustedBounds.width() - realScrollView.width();
            }
        }

        if (left < 0) {
            left = adjustedBounds.left;
        }

        // Runs last, so the scaled content's far edge overrides the bounds adjustments.
        if (left + realScrollView.width() > selectedScrollView.width() * readerScale) {
            left = (int)(selectedScrollView.width() * readerScale - realScrollView.width());
        }

        if (adjustedBounds.height() < realScrollView.height()) {
            top = adjustedBounds.top - (realScrollView.height() - adjustedBounds.height()) / 2;
        }
        else {
            if (top < adjustedBounds.top && top + realScrollView.height() < adjustedBounds.top + adjustedBounds.height()) {
                top = adjustedBounds.top;
            }

            if (top > adjustedBounds.top && top + realScrollView.height() > adjustedBounds.top + adjustedBounds.height()) {
                top = adjustedBounds.top + adjustedBounds.height() - realScrollView.height();
            }
        }

        if (top < 0) {
            top = adjustedBounds.top;
        }

        if (top + realScrollView.height() > selectedScrollView.height() * readerScale) {
            top = (int)(selectedScrollView.height() * readerScale - realScrollView.height());
        }

        return new Point(left, top);
    }

    /**
     * Scale that fits the target rect into the viewport, never above additionalScale.
     */
    private static float computeFitScale(Rect targetRect, Rect viewport, float additionalScale) {
        float fitScale;
        float scaleWidth;
        float scaleHeight;
        // Uses the smaller of the two viewport/target ratios, so both dimensions fit. This happens
        // when the target overflows on either axis or when additionalScale exceeds 1.
        if (targetRect.width() > viewport.width() ||
                targetRect.height() > viewport.height() ||
                additionalScale > 1.0f) {
            scaleWidth = viewport.width() / (float)targetRect.width();
            scaleHeight = viewport.height() / (float)targetRect.height();
            if (scaleWidth > scaleHeight) {
                fitScale = scaleHeight;
            }
            else {
                fitScale = scaleWidth;
            }
        }
        else {
            fitScale = additionalScale;
        }

        // Caps the result: a 400x300 target in an 800x900 viewport with additionalScale 1.5 gives
        // min(2.0, 3.0) = 2.0, returned as 1.5.
        if (fitScale > additionalScale) {
            return additionalScale;
        }

        return fitScale;
    }

    public static float fitScaleToRect(Page page, Section section, Rect realScrollView, float additionalScale) {
        // Built at scale 1.0, so the factor is relative to unscaled section pixels.
        Rect targetRect = scaledPageRect(page, section, 1.0);
        return computeFitScale(targetRect, realScrollView, additionalScale);
    }

    public static float fitScaleForPage(Element child, Page page, Section section, Rect realScrollView, float additionalScale) {
        Rect targetRect = scaledChildRect(child, page, section, 1.0);
        return computeFitScale(targetRect, realScrollView, additionalScale);
    }

    public static Rect scaledPageRect(Page page, Section section, double readerScale) {
        Rect targetRect = new Rect();
        RectF bounds = page.getBounds();

        // Horizontal edges are multiplied by the section height and vertical edges by the section
        // width. Left 0.25 with height 2000 at scale 1 gives 500.
        targetRect.left = (int)(bounds.left * section.getHeight() * readerScale);
        targetRect.top = (int)(bounds.top * section.getWidth() * readerScale);
        targetRect.right = (int)(bounds.right * section.getHeight() * readerScale);
        targetRect.bottom = (int)(bounds.bottom * section.getWidth() * readerScale);

        return targetRect;
    }

    public static Rect scaledChildRect(Element child, Page page, Section section, double readerScale) {
        Rect targetRect = new Rect();
        RectF bounds = page.getBounds();
        RectF childBounds = child.getBounds();

        // Each child edge is a fraction of the page's size, offset by the page origin before
        // section scaling. Page left 0.5, page width 0.5 and child left 0.2 give 0.6.
        targetRect.left = (int)((bounds.left + childBounds.left * bounds.width()) * section.getHeight() * readerScale);
        targetRect.top = (int)((bounds.top + childBounds.top * bounds.height()) * section.getWidth() * readerScale);
        targetRect.right = (int)((bounds.left + childBounds.right * bounds.width()) * section.getHeight() * readerScale);
        targetRect.bottom = (int)((bounds.top + childBounds.bottom * bounds.height()) * section.getWidth() * readerScale);

        return targetRect;
    }
}
