/*
 * Draws a filled closed path from points given as fractions of the owning element's bounds.
 * setPathPoints and onScaleChanged both rebuild the path, multiplying each point by the bounds'
 * width and height. draw paints the path with a paint supplied from outside through setPaint.
 * reset clears both the path and the paint, so the owner must set the paint's colour again
 * afterwards.
 */
package app.layout.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.List;

public class PolygonView extends View {

    private List<BorderPoint> pathPoints;
    private Paint fillPaint;
    private Path path;
    private LayoutElement<? extends LayoutElementDescription> layoutElement;

    public PolygonView(Context context, LayoutElement<? extends LayoutElementDescription> layoutElement) {
        super(context);
        this.layoutElement = layoutElement;
    }

    /**
     * Maps a relative point to pixels; for example, (0.5, 0.25) in 200x80 bounds gives (100, 20).
     * Returns null when there is no element or no bounds, and the caller skips such points.
     */
    private BorderPoint toViewPoint(BorderPoint borderPoint) {
        BorderPoint result = null;

        if (layoutElement != null) {
            Constants.Rect bounds = layoutElement.getBounds();

            if (bounds != null) {
                result = new BorderPoint();
                result.posX = borderPoint.posX * bounds.size.width;
                result.posY = borderPoint.posY * bounds.size.height;
            }
        }
        return result;
    }

    /**
     * The path is created lazily and reused on every rebuild.
     */
    private void rebuildPath() {
        if (path == null) {
            path = new Path();
        }

        path.reset();

        // Needs points, an element and a container parent; otherwise the path stays empty and no
        // redraw is requested.
        if (pathPoints != null && layoutElement != null && layoutElement.getLayoutContainerParent() != null) {

            boolean first = true;

            for (BorderPoint borderPoint : pathPoints) {
                BorderPoint scaledPoint = toViewPoint(borderPoint);
                if (scaledPoint != null) {
                    // The first usable point starts the subpath, later ones add straight edges,
                    // and close joins the last point back to the first, so three points give a
                    // triangle.
                    if (first) {
                        first = false;
                        path.moveTo((float) scaledPoint.posX, (float) scaledPoint.posY);
                    } else {
                        path.lineTo((float) scaledPoint.posX, (float) scaledPoint.posY);
                    }
                }
            }

            path.close();

            invalidate();
        }
    }

    public void reset() {
        if (path != null) {
            path.reset();
        }

        if (fillPaint != null) {
            // Paint.reset restores default settings, so the colour has to be set again after this.
            fillPaint.reset();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Nothing is drawn until both a paint and a path exist.
        if (fillPaint != null && path != null) {
            canvas.drawPath(path, fillPaint);
        }
    }

    public void setPathPoints(List<BorderPoint> pathPoints) {
        this.pathPoints = pathPoints;
        rebuildPath();
    }

    public void onScaleChanged(double value) {
        // The value is ignored; the new size is read from the element's bounds.
        rebuildPath();
    }

    public Paint getPaint() {
        return fillPaint;
    }

    public void setPaint(Paint paint) {
        fillPaint = paint;
    }


}
